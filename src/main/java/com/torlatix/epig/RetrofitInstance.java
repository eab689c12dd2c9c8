package com.torlatix.epig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {

    /**
     * The listings service's address is read from this system property, so a run can point the
     * app at another server; it defaults to the service's own address.
     */
    public static final String SERVICE_URL_PROPERTY = "epig.service.url";

    private static Retrofit retrofit;
    private static Gson gson;

    /**
     * Built once, on the first call, and shared after that.
     */
    public static Retrofit getRetrofitInstance() {
        if (retrofit == null) {

            Type type = new TypeToken<List<String>>(){}.getType();

            // Every List<String> field is read through ListFromStringTypeAdapter; this local Gson
            // is the one given to the converter.
            Gson gson = new GsonBuilder().registerTypeAdapter(type, new ListFromStringTypeAdapter()).create();

            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient().newBuilder();

            retrofit = new Retrofit.Builder().baseUrl(System.getProperty(SERVICE_URL_PROPERTY, "https://service.example")).client(okHttpClientBuilder.build()).addConverterFactory(GsonConverterFactory.create(gson)).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        }

        return retrofit;
    }

}
