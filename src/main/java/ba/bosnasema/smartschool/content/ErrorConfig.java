/*
 * Maps a Retrofit failure to an ErrorView configuration: with picks a builder by error kind
 * (network, HTTP, conversion or anything else), and a null error gets the generic one. Every
 * configuration uses the same cloud image and shows the retry button. Only the title and subtitle
 * differ, taken from string resources or, for HTTP errors, from the server response.
 */
package ba.bosnasema.smartschool.content;

import ba.bosnasema.smartschool.R;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tr.xip.errorview.ErrorView;

public class ErrorConfig {

    public static ErrorView.Config with(RetrofitError error) {
        ErrorView.Config config;

        if (error == null) {
            config = ErrorConfig.unknown();
        }
        else {
            switch (error.getKind()) {
                case NETWORK:
                    config = ErrorConfig.network();
                    break;

                case HTTP:
                    config = ErrorConfig.http(error);
                    break;

                // A body that could not be converted is shown as an internal error rather than a
                // server one.
                case CONVERSION:
                    config = ErrorConfig.internal();
                    break;

                default:
                    config = ErrorConfig.unknown();
                    break;
            }
        }

        return config;
    }

    public static ErrorView.Config network() {
        return ErrorView.Config.create()
                .image(R.drawable.error_view_cloud)
                .title(AppContext.get().getString(R.string.error_network_error))
                .subtitle(AppContext.get().getString(R.string.error_network_error_desc))
                .retryVisible(true)
                .build();
    }

    /**
     * Prefers the parsed error body's code and message; if parsing throws or gives null, falls
     * back to the raw HTTP status number and reason phrase.
     */
    public static ErrorView.Config http(RetrofitError error) {
        ba.bosnasema.smartschool.models.Error e = null;

        try {
            // Any parse failure is printed and swallowed so the status fallback can still be
            // built.
            e = ba.bosnasema.smartschool.models.Error.from(error);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Response r = error.getResponse();

        // The empty-string concatenation turns the integer status, say 404, into the title text
        // "404".
        return ErrorView.Config.create()
                .image(R.drawable.error_view_cloud)
                .title(e != null ? e.getCode() : "" + r.getStatus())
                .subtitle(e != null ? e.getMessage() : r.getReason())
                .retryVisible(true)
                .build();
    }

    public static ErrorView.Config internal() {
        return ErrorView.Config.create()
                .image(R.drawable.error_view_cloud)
                .title(AppContext.get().getString(R.string.error_internal_error))
                .subtitle(AppContext.get().getString(R.string.error_internal_error_desc))
                .retryVisible(true)
                .build();
    }

    public static ErrorView.Config unknown() {
        return ErrorView.Config.create()
                .image(R.drawable.error_view_cloud)
                .title(AppContext.get().getString(R.string.error_oops))
                .subtitle(AppContext.get().getString(R.string.error_something_went_wrong))
                .retryVisible(true)
                .build();
    }

}
