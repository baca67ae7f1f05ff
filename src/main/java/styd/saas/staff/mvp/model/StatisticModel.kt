/*
 * Fills the token into UriConstants.STATISTIC_URL_FORMAT; for example, token abc gives BASE_URL +
 * h5/statistic?token=abc.
 */
package styd.saas.staff.mvp.model

import styd.saas.staff.api.UriConstants

/**
 * 统计页数据model
 */
class StatisticModel {

    fun getStatisticUrl(token: String): String {
        return String.format(UriConstants.STATISTIC_URL_FORMAT, token)
    }
}
