/*
 * Declares the app's Retrofit endpoints, each returning an unexecuted Call that the caller runs
 * with enqueue or execute. Most paths start with a slash, so Retrofit resolves them from the host
 * root. The login, register and reset paths and channel/status have no leading slash, so they
 * resolve against the base URL's own path. Home, product and tag listings take page_size and page
 * for paging. The Facebook login and track calls post form fields.
 */
package com.js.uangcash.net

import com.js.uangcash.entity.Home
import com.js.uangcash.entity.ProductData
import com.js.uangcash.entity.ProductsEntity
import com.js.uangcash.entity.RAMToken
import com.js.uangcash.entity.ResponseEntity
import com.js.uangcash.entity.TagProducts
import com.js.uangcash.entity.TrackResponse
import com.js.uangcash.entity.Tracks
import com.js.uangcash.entity.User
import com.js.uangcash.entity.UserData

import java.util.HashMap

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface APIService {

    /**
     * 获取日志上传token
     */
    @GET("/api/v1/upload/log/token/")
    fun RAMToken(): Call<RAMToken>

    /**
     * Relative path, so any path segment in the base URL is kept in front of it; the body is
     * parsed as a bare Boolean.
     */
    @GET("api/v1/channel/status/")
    fun config(): Call<Boolean>


    /**
     * All three query values are non-null types, so each request carries ordering, page_size and
     * page.
     */
    @GET("/api/v1/home/")
    fun home(
        @Query("ordering") ordering: String,
        @Query("page_size") page_size: Int,
        @Query("page") page: Int
    ): Call<Home>

    @GET("/api/v1/me/track/")
    fun getTracks(): Call<Tracks>

    @GET("/api/v1/users/{user_id}/")
    fun userInfo(@Path("user_id") user_id: Int): Call<UserData>


    /**
     * Sends the Facebook code as the form field "code". SoftLoginActivity.facebookLogin hands the
     * resulting UserData body to JsCacheUtil.login.
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("/api/v1/users/facebook/login/")
    fun facebookLogin(@Field("code") code: String): Call<UserData>

    /**
     * 手机号登录
     * @param params 登录初始化参数
     * @param phone 登陆手机号
     * @param password 登陆密码
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("app/creditmarket/login/phone")
    fun login(@FieldMap params: HashMap<String, String>, @Field("phone") phone: String, @Field("password")password: String): Call<ResponseEntity<User>>


    /**
     * 会员注册，注册和重置密码是同一个api
     * @param params 登录初始化参数
     * @param phone 注册手机号
     * @param password 注册密码
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("app/creditmarket/login/register")
    fun reg(@FieldMap params: HashMap<String, String>, @Field("phone") phone: String, @Field("password")password: String, @Field("isFb") isFb: Int): Call<ResponseEntity<User>>


    /**
     * 重置密码
     * @param params 登录初始化参数
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("app/creditmarket/login/register")
    fun resetPwd(@FieldMap params: HashMap<String, String>): Call<ResponseEntity<User>>


    @GET("/api/v1/products/{product_id}/")
    fun getProduct(@Path("product_id") product_id: Int): Call<ProductData>


    /**
     * tag_id is a String query parameter here, while getProductsByTag takes an Int in the path.
     */
    @GET("/api/v1/products/")
    fun getProducts(
        @Query("tag_id") tag_id: String,
        @Query("page_size") page_size: Int,
        @Query("page") page: Int
    ): Call<ProductsEntity>

    /**
     * Unlike getProducts, the paging values travel in the form-encoded POST body rather than the
     * query string.
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("/api/v1/tag/{tag_id}/products/")
    fun getProductsByTag(
        @Path("tag_id") tag_id: Int,
        @Field("page_size") page_size: Int,
        @Field("page") page: Int
    ): Call<TagProducts>


    /**
     * Posts one product_id per call to the same path that getTracks reads with GET.
     */
    @FormUrlEncoded
    @Headers("Content-Encoding:application/json;charset=UTF-8")
    @POST("/api/v1/me/track/")
    fun track(@Field("product_id") product_id: Int): Call<TrackResponse>


    @GET("/api/v1/channel/login/")
    fun loginConfig(): Call<Boolean>
}
