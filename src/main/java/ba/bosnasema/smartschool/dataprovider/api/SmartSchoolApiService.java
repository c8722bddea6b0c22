/*
 * Declares the school portal's REST endpoints for the Retrofit 1 client, which builds an
 * implementation from the annotations; the base URL is set where the adapter is built. Each void
 * method with a Callback runs asynchronously and hands the parsed body or a RetrofitError to its
 * callback. The two /photo methods that return Response have no callback, so they block the
 * calling thread. Login credentials travel as headers, other inputs as query parameters, and all
 * shop calls share the /shop path, told apart by a fixed "do" parameter.
 */
package ba.bosnasema.smartschool.dataprovider.api;

import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.Dashboard;
import ba.bosnasema.smartschool.models.Exam;
import ba.bosnasema.smartschool.models.ExtraLesson;
import ba.bosnasema.smartschool.models.Finances;
import ba.bosnasema.smartschool.models.Homework;
import ba.bosnasema.smartschool.models.Lesson;
import ba.bosnasema.smartschool.models.Login;
import ba.bosnasema.smartschool.models.Messages;
import ba.bosnasema.smartschool.models.NewsArticle;
import ba.bosnasema.smartschool.models.Order;
import ba.bosnasema.smartschool.models.Product;
import ba.bosnasema.smartschool.models.Recipient;
import ba.bosnasema.smartschool.models.Shop;
import ba.bosnasema.smartschool.models.Subject;
import ba.bosnasema.smartschool.models.Success;
import ba.bosnasema.smartschool.models.SwapResult;
import ba.bosnasema.smartschool.models.UserInfo;

import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface SmartSchoolApiService
{
	/**
	 * Credentials and session type go in request headers, not in a body; the parsed Login arrives
	 * in the callback.
	 */
	@POST("/login")
	public void login(
		@Header("Username") String username,
		@Header("Password") String password,
		@Header("Session-Type") int sessionType,
		Callback<Login> callback
	);

	/**
	 * Callback<Response> delivers the raw HTTP response without converting its body.
	 */
	@POST("/logout")
	public void logout(Callback<Response> callback);

	@GET("/dashboard")
	public void getDashboard(Callback<Dashboard> callback);

	@GET("/info")
	public void getUserInfo(Callback<UserInfo> callback);

	@GET("/exams")
	public void getExams(Callback<List<Exam>> callback);

	@GET("/timetable")
	public void getTimetable(Callback<List<Lesson>> callback);

	/**
	 * Each map entry becomes one query parameter appended to /extralessons.
	 */
	@GET("/extralessons")
	public void getExtraLessons(@QueryMap Map<String, String> queries, Callback<List<ExtraLesson>> callback);

	@GET("/homework")
	public void getHomework(Callback<List<Homework>> callback);

	@GET("/absences")
	public void getAbsences(@QueryMap Map<String, String> queries, Callback<List<Absence>> callback);

	@GET("/marks")
	public void getMarks(@QueryMap Map<String, String> queries, Callback<List<Subject>> callback);

	@GET("/criterion")
	public void getCriterion(@QueryMap Map<String, String> queries, Callback<List<Subject>> callback);

	@GET("/messages")
	public void getMessages(Callback<Messages> callback);

	/**
	 * The message id is sent as the "read" query parameter, e.g. 42 gives /messages?read=42.
	 */
	@POST("/messages")
	public void markMessageAsRead(@Query(value = "read") int messageId, Callback<Response> callback);

	@GET("/contact")
	public void getMessageRecipients(Callback<List<Recipient>> callback);

	/**
	 * Subject and body are URL-encoded into the query string by Retrofit rather than sent as a
	 * form body.
	 */
	@POST("/contact")
	public void sendMessage(
		@Query("recipient") int recipientId,
		@Query("subject") String subject,
		@Query("body") String body,
		Callback<Success> callback
	);

	/**
	 * Asynchronous photo fetch; the map entries become the query parameters and the raw response
	 * carries the image bytes.
	 */
	@GET("/photo")
	public void getUserPhotoWithCallback
	(
		@QueryMap Map<String, String> codeOrSiblingCode,
		Callback<Response> callback
	);

	/**
	 * Synchronous because it has no Callback, so it must run off the Android main thread.
	 */
	@GET("/photo")
	public Response getUserPhoto();

	/**
	 * The code is sent as the "sibling" query parameter.
	 */
	@GET("/photo")
	public Response getUserPhotoByCode(@Query("sibling") String code);

	/**
	 * Paging window: offset 20 and size 10 request /news?offset=20&size=10.
	 */
	@GET("/news")
	public void getNews(@Query("offset") int offset, @Query("size") int size, Callback<List<NewsArticle>> callback);

	/**
	 * The session code goes in a header while the sibling goes in the query.
	 */
	@POST("/swap")
	public void swap(@Header("Session-Code") String sessionCode, @Query("sibling") String sibling, Callback<SwapResult> c);

	@GET("/finances")
	public void getFinances(@Query("period") String period, Callback<Finances> callback);

	@GET("/shop")
	public void getShop(Callback<Shop> callback);

	// Shop

	@GET("/shop?do=view")
	public void getOrderDetails(@Query("order") long id, Callback<Order> callback);

	/**
	 * Retrofit appends the dynamic order id to the fixed do=select, e.g. /shop?do=select&order=5.
	 */
	@GET("/shop?do=select")
	public void getOrderables(@Query("order") long id, Callback<List<Product>> callback);

	/**
	 * No parameters; the new order is reported through the Success result.
	 */
	@POST("/shop?do=create")
	public void createOrder(Callback<Success> callback);

	/**
	 * Order, product, quantity and size all go in the query string after do=add.
	 */
	@POST("/shop?do=add")
	public void addProductToOrder(
		@Query("order") long id,
		@Query("product") long productId,
		@Query("quantity") int quantity,
		@Query("size") String sizeId,
		Callback<Success> callback
	);

	/**
	 * Removes one item, given by its id, from the given order.
	 */
	@POST("/shop?do=remove")
	public void removeItemFromOrder(
		@Query("order") long order,
		@Query("item") long item,
		Callback<Success> callback
	);
}
