package styd.saas.staff.mvp.event

/**
 * 应用：刷新CRM列表
 *
 * 参数：无参数
 */
class RefreshCRMListEventArgs {}
