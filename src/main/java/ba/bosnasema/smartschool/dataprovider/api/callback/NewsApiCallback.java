/*
 * Listener for a finished news fetch; it receives the articles or an error and has no cache flag.
 */
package ba.bosnasema.smartschool.dataprovider.api.callback;

import ba.bosnasema.smartschool.models.NewsArticle;

import java.util.List;

import retrofit.RetrofitError;

public interface NewsApiCallback
{
	void onNewsFetchEnd(List<NewsArticle> news, RetrofitError error);
}
