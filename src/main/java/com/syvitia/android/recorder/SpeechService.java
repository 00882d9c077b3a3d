package com.syvitia.android.recorder;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.cloud.speech.v1.SpeechGrpc;
import com.google.cloud.speech.v1.SpeechRecognitionAlternative;
import com.google.cloud.speech.v1.StreamingRecognitionResult;
import com.google.cloud.speech.v1.StreamingRecognizeRequest;
import com.google.cloud.speech.v1.StreamingRecognizeResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.grpc.ManagedChannel;
import io.grpc.Metadata;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.MetadataUtils;
import io.grpc.stub.StreamObserver;

/**
 * Bound service holding the gRPC connection to Google Cloud Speech-to-Text. The page opens a
 * StreamingRecognize call on {@link #api} with {@link #responseObserver}, keeps its request
 * stream in {@link #requestObserver} and sends the audio into it; recognized text reaches the
 * {@link Listener}s.
 * <p>
 * The speech host is a setting: system properties {@code note.speech.host} (default loopback
 * 127.0.0.1, where the call fails at once and the listeners hear onUnavailable),
 * {@code note.speech.port} (default 443) and {@code note.speech.token} (an OAuth access token
 * sent as "Authorization: Bearer", none by default). TLS is used except on loopback.
 */
public class SpeechService extends Service {
    private static final String TAG = "SpeechService";

    public static final String KEY_HOST = "note.speech.host";
    public static final String KEY_PORT = "note.speech.port";
    public static final String KEY_TOKEN = "note.speech.token";

    public interface Listener {
        /**
         * Interim (isFinal false) and final results of the running recognition; called on a
         * gRPC thread.
         */
        void onSpeechRecognized(String text, boolean isFinal);

        /**
         * The speech service could not be reached or the recognition failed.
         */
        void onUnavailable();
    }

    private final SpeechBinder binder = new SpeechBinder();
    public final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    public volatile SpeechGrpc.SpeechStub api;
    public volatile StreamObserver<StreamingRecognizeRequest> requestObserver;
    /**
     * Set once the service is destroyed; no audio is sent afterwards.
     */
    public volatile boolean stopped;
    private ManagedChannel channel;

    public final StreamObserver<StreamingRecognizeResponse> responseObserver = new StreamObserver<StreamingRecognizeResponse>() {
        @Override
        public void onNext(StreamingRecognizeResponse response) {
            String text = null;
            boolean isFinal = false;
            if (response.getResultsCount() > 0) {
                StreamingRecognitionResult result = response.getResults(0);
                isFinal = result.getIsFinal();
                if (result.getAlternativesCount() > 0) {
                    SpeechRecognitionAlternative alternative = result.getAlternatives(0);
                    text = alternative.getTranscript();
                }
            }
            if (text != null) {
                for (Listener listener : mListeners) {
                    listener.onSpeechRecognized(text, isFinal);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            Log.e(TAG, "Error calling the API.", t);
            // The call is over; the next recording opens a new one.
            requestObserver = null;
            for (Listener listener : mListeners) {
                listener.onUnavailable();
            }
        }

        @Override
        public void onCompleted() {
            Log.i(TAG, "API completed.");
        }
    };

    public static SpeechService from(IBinder binder) {
        return ((SpeechBinder) binder).getService();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String host = System.getProperty(KEY_HOST, "127.0.0.1");
        int port = Integer.parseInt(System.getProperty(KEY_PORT, "443"));
        OkHttpChannelBuilder builder = OkHttpChannelBuilder.forAddress(host, port);
        if ("127.0.0.1".equals(host) || "localhost".equals(host)) {
            builder.usePlaintext();
        }
        channel = builder.build();
        SpeechGrpc.SpeechStub stub = SpeechGrpc.newStub(channel);
        String token = System.getProperty(KEY_TOKEN);
        if (!TextUtils.isEmpty(token)) {
            Metadata headers = new Metadata();
            headers.put(Metadata.Key.of("Authorization", Metadata.ASCII_STRING_MARSHALLER), "Bearer " + token);
            stub = MetadataUtils.attachHeaders(stub, headers);
        }
        api = stub;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
        finishRecognizing();
        api = null;
        if (channel != null) {
            try {
                channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, "Error shutting down the gRPC channel.", e);
            }
            channel = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Ends the audio of the running recognition (half-close); the final results still arrive.
     * A later recording can open a new stream.
     */
    public void finishRecognizing() {
        StreamObserver<StreamingRecognizeRequest> observer = requestObserver;
        if (observer == null) {
            return;
        }
        requestObserver = null;
        observer.onCompleted();
    }

    private class SpeechBinder extends Binder {
        SpeechService getService() {
            return SpeechService.this;
        }
    }
}
