/*
 * Reply of staff/photos: the storage key and display URL of each photo.
 */
package styd.saas.staff.mvp.model.bean

data class UserPhotoBean(val code: Int, val msg: String, val data: List<Data>, val req_id: String) {
    data class Data(val image_key: String, val image_url: String)
}
