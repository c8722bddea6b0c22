/*
 * Wraps a Retrofit REST service for the school client and gives the app one static entry point for
 * login, sibling swapping, user data, school records, shop orders and messages. init builds the
 * service once, and an interceptor re-reads the credentials on each request, so it must run before
 * any other method. Most fetch methods share one pattern: a non-null network result goes to the
 * caller marked as fresh and is then written to a local database cache. A failure or a null body
 * instead loads the cached copy and reports it with the error and a cache flag. A static flag set
 * during a swap changes which headers later requests carry.
 */
package ba.bosnasema.smartschool.dataprovider.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ba.bosnasema.smartschool.dataprovider.CredentialsProvider;
import ba.bosnasema.smartschool.dataprovider.FileManager;
import ba.bosnasema.smartschool.dataprovider.api.callback.AbsencesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.CriterionApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.DashboardApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.ExamsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.ExtraLessonsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.FinancesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.HomeworkApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.LoginApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.MarksApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.MessagesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.NewsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.OrderDetailsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.OrderablesApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.RecipientsApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.ShopApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.TimetableApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.callback.UserInfoApiCallback;
import ba.bosnasema.smartschool.dataprovider.api.error.SmartSchoolErrorHandler;
import ba.bosnasema.smartschool.dataprovider.api.util.ApiUtils;
import ba.bosnasema.smartschool.dataprovider.db.DatabaseManager;
import ba.bosnasema.smartschool.dataprovider.db.tasks.AbsencesDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.CriterionDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.DashboardDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.DbTaskCallbacks;
import ba.bosnasema.smartschool.dataprovider.db.tasks.ExamsDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.ExtraLessonsDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.FinancesDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.HomeworkDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.MarksDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.MessagesDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.RecipientsDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.TimetableDbTask;
import ba.bosnasema.smartschool.dataprovider.db.tasks.UserInfoDbTask;
import ba.bosnasema.smartschool.models.Absence;
import ba.bosnasema.smartschool.models.Dashboard;
import ba.bosnasema.smartschool.models.Exam;
import ba.bosnasema.smartschool.models.ExtraLesson;
import ba.bosnasema.smartschool.models.Finances;
import ba.bosnasema.smartschool.models.Homework;
import ba.bosnasema.smartschool.models.Lesson;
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
import ba.bosnasema.smartschool.models.UserType;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartSchoolApi {

    /**
     * Feeds the version segment at the end of API_HOST, so raising it moves every call to a new
     * path.
     */
    public static final int API_VERSION = 2;
    public static final String API_HOST = "https://api.smartschool.example/egrade/v" + API_VERSION;

    /**
     * Null until init runs; every other public method dereferences it, so calling any of them
     * first throws a NullPointerException.
     */
    private static SmartSchoolApiService service;
    /**
     * Read by the interceptor on each request, so while it is true every request made by this
     * class, not only the swap, goes out without the Session-Code header.
     */
    private static boolean sSwappingSibling;

    public static void init(final Context context) {
        // The interceptor runs once per outgoing request, not once at init, so a later login,
        // logout or swap in CredentialsProvider changes the headers without rebuilding the
        // adapter.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Every request carries the language query parameter, taken from the captured
                // context at request time.
                request.addQueryParam("language", ApiUtils.getLanguageString(context));

                // The user code is left out while a swap is in progress; the swap call passes both
                // codes explicitly, so the server gets them from the request itself.
                if (getCurrentUserCode() != null && !isSwappingSibling()) {
                    request.addHeader("Session-Code", getCurrentUserCode());
                }

                // The token header does not depend on the swap flag, so a swap request still
                // carries the session token.
                if (getSessionToken() != null) {
                    request.addHeader("Session-Token", getSessionToken());
                }
            }
        };

        // The system property lets a run point the client at another server without changing
        // API_HOST; when it is unset, API_HOST is used.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("smartschool.api.url", API_HOST))
                .setErrorHandler(new SmartSchoolErrorHandler())
                .setRequestInterceptor(requestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .build();

        service = restAdapter.create(SmartSchoolApiService.class);
    }

    /**
     * Convenience overload that logs in again with the credentials CredentialsProvider currently
     * holds.
     */
    public static void login(LoginApiCallback callback) {
        login(
                CredentialsProvider.getUsername(),
                CredentialsProvider.getPassword(),
                CredentialsProvider.getSimpleUserType(),
                callback);
    }

    /**
     * Sends the enum's wire value rather than the enum itself; a null userType throws before any
     * request is made.
     */
    public static void login(String username, String password, UserType userType, LoginApiCallback callback) {
        service.login(username, password, userType.getValue(), callback);
    }

    /**
     * Fire-and-forget logout: both outcomes are ignored, so the caller never learns whether the
     * server ended the session.
     */
    public static void logout() {
        logout(new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public static void logout(Callback<Response> callback) {
        service.logout(callback);
    }

    /**
     * Swaps from the code of the user who is active now, as CredentialsProvider reports it, to the
     * given sibling code.
     */
    public static void swap(String code, Callback<SwapResult> callback) {
        swap(CredentialsProvider.getCurrentUserCode(), code, callback);
    }

    /**
     * The flag is raised before the request is built, because the interceptor reads it when the
     * request goes out; raising it inside the callback would be too late.
     */
    public static void swap(String codeFrom, String codeTo, final Callback<SwapResult> callback) {
        setSwappingSibling(true);
        service.swap(codeFrom,codeTo, new Callback<SwapResult>() {
            @Override
            public void success(SwapResult result, Response response) {
                // The flag is cleared on both paths before the caller's callback runs, so any
                // request the caller starts from its callback carries Session-Code again.
                end();
                // The periods are saved before the caller is told of success, so a caller that
                // reads periods from the database in its success handler sees the new sibling's
                // data.
                DatabaseManager.savePeriods(result.getPeriods());
                callback.success(result, response);
            }

            @Override
            public void failure(RetrofitError error) {
                end();
                callback.failure(error);
            }

            private void end() {
                setSwappingSibling(false);
            }
        });
    }

    /**
     * Shows the cache-fallback pattern that the dashboard, timetable, marks, criterion, absences,
     * exams, homework, extra lessons, finances, messages and recipients fetches repeat. For
     * example, a 200 response with a null body goes to failure(null), which reads the cache and
     * calls the callback with the cached object, a null error and true.
     */
    public static void getUserInfo(final UserInfoApiCallback callback) {
        service.getUserInfo(new Callback<UserInfo>() {
            @Override
            public void success(UserInfo userInfo, Response response) {
                if(userInfo != null) {
                    // The caller is told before the cache write starts, so the UI does not wait
                    // for the database; the false flag marks the data as fresh from the network.
                    callback.onUserInfoFetchEnd(userInfo, null, false);

                    // Cache data
                    UserInfoDbTask.save(userInfo, null);
                } else {
                    // A null body is handled like a network failure, so the caller gets cached
                    // data instead of null, with a null error.
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // Result is whatever the cache holds, and the cast passes a null result through,
                // so the caller must handle a null object with fromCache set to true.
                UserInfoDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onUserInfoFetchEnd((UserInfo)result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Loads the photo of the logged-in user, keyed in the file cache by username.
     */
    public static Bitmap getUserPhoto() {
        return getUserPhoto(null);
    }

    /**
     * Blocking variant: it performs the HTTP call on the calling thread when the file cache
     * misses. A null code means the logged-in user and uses the username as the cache key; a
     * non-null code fetches that sibling's photo through a separate endpoint.
     */
    public static Bitmap getUserPhoto(String code) {
        // Check if photo is cached otherwise fetch it
        Bitmap photo = FileManager.getUserPhoto(code != null ? code : CredentialsProvider.getUsername());
        // Only a cache miss reaches the network; a cached bitmap is returned without a request.
        if(photo == null) {
            try {
                if(code == null) {
                    // BitmapFactory.decodeStream returns null when the bytes cannot be decoded, so
                    // a null result can mean either a read failure or bad image data.
                    photo =  BitmapFactory.decodeStream(service.getUserPhoto().getBody().in());
                } else {
                    photo = BitmapFactory.decodeStream(service.getUserPhotoByCode(code).getBody().in());
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException while reading the body is reported as a null bitmap rather than
                // thrown.
                photo = null;
            }
        }
        return photo;
    }

    public static void getUserPhotoWithCallback(final Callback<Bitmap> callback) {
        getUserPhotoWithCallback(null, callback);
    }

    /**
     * Asynchronous variant that also writes the downloaded photo back to the file cache under the
     * same key it reads from: the sibling code, or the username when code is null.
     */
    public static void getUserPhotoWithCallback(final String code, final Callback<Bitmap> callback) {
        // The callback is required because a cache hit calls it straight away; the check fails
        // fast instead of throwing a NullPointerException later.
        if(callback == null) {
            throw new IllegalArgumentException("Callback argument can't be null.");
        }

        // Check if photo is cached otherwise fetch it
        Bitmap photo = FileManager.getUserPhoto(code != null ? code : CredentialsProvider.getUsername());
        if(photo != null) {
            // A cache hit calls success synchronously on the calling thread with a null Response,
            // so callers cannot rely on the response argument.
            callback.success(photo,null);
        } else {
            // Unlike the blocking variant, the sibling photo comes from the same endpoint with a
            // sibling query parameter; an empty map fetches the logged-in user's photo.
            Map<String, String> queries = new HashMap<>();
            if(code != null) {
                queries.put("sibling", code);
            }

            service.getUserPhotoWithCallback(queries, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Bitmap photo;
                    try {
                        photo = BitmapFactory.decodeStream(response.getBody().in());

                        // Cache user photo
                        FileManager.saveUserPhoto(code != null ? code : CredentialsProvider.getUsername(), photo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while decoding or caching ends in callback.failure with
                        // a null error, so callers must accept a null RetrofitError.
                        failure(null);
                        return;
                    }
                    // Reached only when decoding and caching both finished without an exception;
                    // response2 is passed on because Retrofit hands the same response in both
                    // arguments here.
                    callback.success(photo, response2);
                }

                @Override
                public void failure(RetrofitError error) {
                    callback.failure(error);
                }
            });
        }
    }

    /**
     * Same fetch-then-cache pattern as getUserInfo, applied to the dashboard.
     */
    public static void getDashboard(final DashboardApiCallback callback) {
        service.getDashboard(new Callback<Dashboard>() {
            @Override
            public void success(Dashboard dashboard, Response response) {
                if(dashboard != null) {
                    callback.onDashboardFetchEnd(dashboard, null, false);

                    // Cache data
                    DashboardDbTask.save(dashboard, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                DashboardDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onDashboardFetchEnd((Dashboard)result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Paged fetch with no cache, using an offset and a length as given. A failure, or a null list
     * through failure(null), gives the caller null news and possibly a null error, so both
     * arguments must be checked.
     */
    public static void getNews(int off, int len, final NewsApiCallback callback){
        service.getNews(off, len, new Callback<List<NewsArticle>>() {
            @Override
            public void success(List<NewsArticle> news, retrofit.client.Response response) {
                if(news != null) {
                    callback.onNewsFetchEnd(news, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                callback.onNewsFetchEnd(null, error);
            }
        });
    }


    /**
     * Fetches the full timetable; on failure the stored lessons are returned with the error and
     * true.
     */
    public static void getTimetable(final TimetableApiCallback callback) {
        service.getTimetable(new Callback<List<Lesson>>() {
            @Override
            public void success(List<Lesson> lessons, Response response) {
                if(lessons != null) {
                    callback.onTimetableFetchEnd(lessons, null, false);

                    // Cache timetable
                    TimetableDbTask.save(lessons, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                TimetableDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onTimetableFetchEnd((List<Lesson>)result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Only the filters that are set are sent. A null period leaves that key out, and cycle is sent
     * only when it is 1 or 2, so cycle 0 or 3 requests marks without a cycle filter. For example,
     * period "2" with cycle 3 sends just period=2.
     */
    public static void getMarks(final String period, final int cycle, final MarksApiCallback callback) {
        Map<String, String> queries = new HashMap<>();

        if(period != null) {
            queries.put("period", period);
        }

        if(cycle > 0 && cycle < 3) {
            queries.put("cycle", "" + cycle);
        }

        service.getMarks(queries, new Callback<List<Subject>>() {
            @Override
            public void success(List<Subject> subjects, Response response) {
                if(subjects != null) {
                    callback.onMarksFetchEnd(subjects, null, false);

                    // Cache marks
                    MarksDbTask.save(subjects, period, cycle, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                // Cached marks are looked up by the same period and cycle the caller passed, so a
                // fallback returns what an earlier call with identical arguments saved.
                MarksDbTask.get(period, cycle, new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onMarksFetchEnd((List<Subject>)result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Builds the same period and cycle filter as getMarks and caches the criterion list under
     * those two values.
     */
    public static void getCriterion(final String period, final int cycle, final CriterionApiCallback callback) {
        Map<String, String> queries = new HashMap<>();

        if(period != null) {
            queries.put("period", period);
        }

        if(cycle > 0 && cycle < 3) {
            queries.put("cycle", "" + cycle);
        }

        service.getCriterion(queries, new Callback<List<Subject>>() {
            @Override
            public void success(List<Subject> subjects, Response response) {
                if(subjects != null) {
                    callback.onCriterionFetchEnd(subjects, null, false);

                    // Cache criterion
                    CriterionDbTask.save(subjects, period, cycle, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                CriterionDbTask.get(period, cycle, new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onCriterionFetchEnd((List<Subject>) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Adds an optional type filter to the period and cycle filter; type is sent to the server but
     * is not part of the cache key.
     */
    public static void getAbsences(final String period, final int cycle, final String type, final AbsencesApiCallback callback) {
        Map<String, String> queries = new HashMap<>();

        if(period != null) {
            queries.put("period", period);
        }

        if(cycle > 0 && cycle < 3) {
            queries.put("cycle", "" + cycle);
        }

        if(type != null) {
            queries.put("type", type);
        }

        service.getAbsences(queries, new Callback<List<Absence>>() {
            @Override
            public void success(List<Absence> absences, Response response) {
                if(absences != null) {
                    callback.onAbsencesFetchEnd(absences, null, false);

                    // Cache absences
                    AbsencesDbTask.save(absences, period, cycle, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                AbsencesDbTask.get(period, cycle, new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onAbsencesFetchEnd((List<Absence>) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Unfiltered fetch of the exam list, cached as one set.
     */
    public static void getExams(final ExamsApiCallback callback) {
        service.getExams(new Callback<List<Exam>>() {
            @Override
            public void success(List<Exam> exams, Response response) {
                if(exams != null) {
                    callback.onExamsFetchEnd(exams, null, false);

                    // Cache exams
                    ExamsDbTask.save(exams,null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                ExamsDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onExamsFetchEnd((List<Exam>) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Unfiltered fetch of homework, cached as one set.
     */
    public static void getHomework(final HomeworkApiCallback callback) {
        service.getHomework(new Callback<List<Homework>>() {
            @Override
            public void success(List<Homework> homework, Response response) {
                if(homework != null) {
                    callback.onHomeworkFetchEnd(homework, null, false);

                    // Cache homework
                    HomeworkDbTask.save(homework, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                HomeworkDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onHomeworkFetchEnd((List<Homework>) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * The three status flags are sent on every request, as the strings true or false, while
     * period, cycle and attendance are optional as in the other filtered fetches.
     */
    public static void getExtraLessons(
            final String period,
            final int cycle,
            final String attendance,
            boolean scheduled,
            boolean completed,
            boolean canceled,
            final ExtraLessonsApiCallback callback) {
        Map<String, String> queries = new HashMap<>();

        if(period != null) {
            queries.put("period", period);
        }

        if(cycle > 0 && cycle < 3) {
            queries.put("cycle", "" + cycle);
        }

        if(attendance != null) {
            // The attendance filter goes out under the query key type, not attendance.
            queries.put("type", attendance);
        }

        queries.put("scheduled", String.valueOf(scheduled));
        queries.put("completed", String.valueOf(completed));
        queries.put("canceled", String.valueOf(canceled));

        service.getExtraLessons(queries, new Callback<List<ExtraLesson>>() {
            @Override
            public void success(List<ExtraLesson> extraLessons, Response response) {
                if(extraLessons != null) {
                    callback.onExtraLessonsFetchEnd(extraLessons, null, false);

                    // Cache extra lessons
                    ExtraLessonsDbTask.save(extraLessons, period, cycle, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                ExtraLessonsDbTask.get(period, cycle, new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onExtraLessonsFetchEnd((List<ExtraLesson>) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * The period goes straight to the service without a null check, and the same value is the
     * cache key for both the save and the fallback lookup.
     */
    public static void getFinances(final String period, final FinancesApiCallback callback) {
        service.getFinances(period, new Callback<Finances>() {
            @Override
            public void success(Finances finances, Response response) {
                if(finances != null) {
                    callback.onFinancesFetchEnd(finances, null, false);

                    // Cache finances
                    FinancesDbTask.save(finances, period, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                FinancesDbTask.get(period, new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onFinancesFetchEnd((Finances) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Shop data has no cache: the body is passed on as is, even when null, and a failure gives a
     * null shop.
     */
    public static void getShop(ShopApiCallback callback) {
        service.getShop(new Callback<Shop>() {
            @Override
            public void success(Shop shop, Response response) {
                callback.onShopFetchEnd(shop, null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onShopFetchEnd(null, error);
            }
        });
    }

    /**
     * Order mutations below hand the caller's callback straight to the service, with no caching
     * and no response checks.
     */
    public static void createOrder(Callback<Success> callback) {
        service.createOrder(callback);
    }

    /**
     * Pass-through fetch: a null order body reaches the caller with a null error, unlike the
     * cached fetches, which treat null as a failure.
     */
    public static void getOrderDetails(long orderId, OrderDetailsApiCallback callback) {
        service.getOrderDetails(orderId, new Callback<Order>() {
            @Override
            public void success(Order order, Response response) {
                callback.onOrderDetailsFetchEnd(order, null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onOrderDetailsFetchEnd(null, error);
            }
        });
    }

    /**
     * Lists the products that can be added to the given order; it has no cache and passes a null
     * body through unchanged.
     */
    public static void getOrderables(long orderId, OrderablesApiCallback callback) {
        service.getOrderables(orderId, new Callback<List<Product>>() {
            @Override
            public void success(List<Product> products, Response response) {
                callback.onOrderablesFetchEnd(products, null);
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onOrderablesFetchEnd(null, error);
            }
        });
    }

    public static void addProductToOrder(long orderId, long productId, int quantity, String size, Callback<Success> callback) {
        service.addProductToOrder(orderId, productId, quantity, size, callback);
    }

    public static void removeItemFromOrder(long orderId, long itemId, Callback<Success> callback) {
        service.removeItemFromOrder(orderId, itemId, callback);
    }

    /**
     * Fetches the message set and caches it as one object; the fallback returns the stored
     * Messages with the error.
     */
    public static void getMessages(final MessagesApiCallback callback) {
        service.getMessages(new Callback<Messages>() {
            @Override
            public void success(Messages messages, Response response) {
                if(messages != null) {
                    callback.onMessagesFetchEnd(messages, null, false);

                    // Cache messages
                    MessagesDbTask.save(messages, null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                MessagesDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onMessagesFetchEnd((Messages) result, error, true);
                    }
                });
            }
        });
    }

    /**
     * Sends the read mark directly; the local message cache is not updated here, so it changes
     * only on the next successful getMessages.
     */
    public static void markMessageAsRead(int id, Callback<Response> callback) {
        service.markMessageAsRead(id, callback);
    }

    /**
     * Recipients use the same fallback as messages, so composing can still list cached recipients
     * when the network fails.
     */
    public static void getMessageRecipients(final RecipientsApiCallback callback) {
        service.getMessageRecipients(new Callback<List<Recipient>>() {
            @Override
            public void success(List<Recipient> recipients, Response response) {
                if(recipients != null) {
                    callback.onRecipientsFetchEnd(recipients, null, false);

                    // Cache recipients
                    RecipientsDbTask.save(recipients,null);
                } else {
                    failure(null);
                }
            }

            @Override
            public void failure(final RetrofitError error) {
                RecipientsDbTask.get(new DbTaskCallbacks() {
                    @Override
                    public void onPostExecute(Object result) {
                        callback.onRecipientsFetchEnd((List<Recipient>) result, error, true);
                    }
                });
            }
        });
    }


    /**
     * Read on every request through the interceptor, so it always reflects the current value in
     * CredentialsProvider.
     */
    private static String getCurrentUserCode(){
        return CredentialsProvider.getCurrentUserCode();
    }

    private static String getSessionToken(){
        return CredentialsProvider.getSessionToken();
    }

    /**
     * Sends directly with no local caching; the id, subject and body go to the service unchanged.
     */
    public static void sendMessage(int id, String subject, String body, Callback<Success> callback){
        service.sendMessage(id, subject, body, callback);
    }

    public static boolean isSwappingSibling() {
        return sSwappingSibling;
    }

    /**
     * Public so code outside swap can raise or clear the flag; any caller that raises it
     * suppresses Session-Code on all requests until it is cleared.
     */
    public static void setSwappingSibling(boolean value) {
        sSwappingSibling = value;
    }
}
