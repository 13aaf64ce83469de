package ua.com.valvilix.api;

import android.content.Context;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ua.com.valvilix.util.AuthUtils;

public class ApiClient {

	/**
	 * Each call builds a fresh client and Retrofit instance, and nothing is shared between the
	 * returned services. The base URL must end with "/" or Retrofit throws; relative endpoint
	 * paths resolve beneath it.
	 */
	public static ApiService createApi() {
		// Create logging interceptor
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		// At BASIC level, only the request line and the response status are written to the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		// Create OkHttp client with a timeout
		final OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.addInterceptor(loggingInterceptor)
				.connectTimeout(5, TimeUnit.SECONDS)
				.build();

		// Create Retrofit instance
		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("valvilix.api.url", "https://filmcatalog.example/api/v1/"))
				.client(okHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		return retrofit.create(ApiService.class);
	}

	public static ApiService createAuthenticatedApi(Context context) {
		// Create OkHttpClient builder with a timeout
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(5, TimeUnit.SECONDS);

		// Add auth interceptor; it adds the token when one is stored
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Interceptor.Chain chain) throws IOException {
				Request request = chain.request();
				// The token is read as each request is sent, so every service acts for the
				// session stored now. A null or empty token leaves requests without a bearer header.
				String token = AuthUtils.getAccessToken(context);
				if (token == null || token.isEmpty()) return chain.proceed(request);
				Headers headers = request.headers().newBuilder()
						.add("Authorization", "Bearer " + token)
						.build();
				// Requests are immutable, so a copy carrying the rebuilt headers is passed
				// down the chain.
				return chain.proceed(request.newBuilder().headers(headers).build());
			}
		});

		OkHttpClient client = builder.build();

		// Create Retrofit instance
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("valvilix.api.url", "https://filmcatalog.example/api/v1/"))
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		return retrofit.create(ApiService.class);
	}
}
