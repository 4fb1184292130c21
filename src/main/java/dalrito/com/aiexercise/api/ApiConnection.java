/*
 * Wraps the app's HTTP calls to its backend around one shared OkHttp client and one Handler. init
 * must run first, on the thread whose looper should receive results, because every call uses the
 * client, handler and base URL it sets. Each request is enqueued asynchronously: OkHttp's callback
 * reads the body on its worker thread, then posts the parsing and listener calls through the
 * handler. The JSON endpoints share one envelope: a numeric code where 10000 means success, a data
 * array, and a message used on failure.
 */
package dalrito.com.aiexercise.api;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dalrito.com.aiexercise.R;
import dalrito.com.aiexercise.data.AllTrainingData;
import dalrito.com.aiexercise.data.AppIdentifierData;
import dalrito.com.aiexercise.data.MemberExistInAreaData;
import dalrito.com.aiexercise.db.AppIdentifierDB;
import dalrito.com.aiexercise.protocol.Global;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiConnection {

	/**
	 * Largest number of bytes getFile asks the response source for in one read, so progress is
	 * reported about once per 2048 bytes.
	 */
	public static final int BUFFER_SIZE = 2048;

	private static OkHttpClient client;
	/**
	 * API_URL and pinUrl stay null until init fills them from string resources.
	 */
	private static String API_URL, pinUrl, my_api_key = "YOUR_API_KEY", my_api_face_token = "", my_api_faceset_token = "";
	private static Context mContext;
	private static Handler handler;
	private static String TAG = "ApiConnection";

	static final String	image_file = "image_file", face_tokens = "face_tokens", faceset_name = "faceset_name", faceset_token = "faceset_token", api_key = "api_key";

	/**
	 * Results arrive on the handler's thread. onRequestSuccess gets the round-trip time in
	 * milliseconds as a string, and failures pass an empty string.
	 */
	public interface OnTestConnectionListener {
		void onRequestSuccess(final String timeInterval);
		void onRequestFail(final String timeInterval);
	}

	public interface OnSetBindFaceToken {
		void onSuccess(String memberName);
		void onRequestFail(String msg);
		void onNetworkOrServerFailed(String msg);
	}

	public interface OnGetMemberExistInAreaListener {
		void onSuccess(MemberExistInAreaData memberExistInAreaData);
		void onRequestFail(String msg);
		void onNetworkOrServerFailed(String msg);
	}

	public interface OnGetAiTrainingDay {
		void onRequestSuccess(ArrayList<AllTrainingData> allTrainingDataArrayList);
		void onRequestFail(String msg);
		void onRequestNoCourse();
		void onNetworkOrServerFailed(String msg);
	}

	public interface OnGetAppIdentifierListener {
		void onSuccess();
		void onRequestFail(String msg);
		void onNetworkOrServerFailed(String msg);
	}

	/**
	 * Each callback echoes the app name, so one listener can tell apart checks run for several
	 * apps.
	 */
	public interface OnGetAppVersionListener {
		void needUpdate(String apkUrl, String version, String app_name);
		void isNewest(String app_name);
		void onRequestFail(String msg, String app_name);
		void onNetworkOrServerFailed(String msg, String app_name);
	}

	/**
	 * init can be called again. The URLs and context are refreshed on every call, but the handler
	 * and client are built only once and then reused, so the thread of the first caller fixes
	 * where callbacks run. new Handler() binds to the looper of the current thread.
	 */
	public static void init(Context context) {
		pinUrl = context.getString(R.string.webPinUrl);
		mContext = context;
		// Endpoint constants such as api/get_app_version are appended to this base, giving
		// <api_url>/spoz/api/get_app_version.
		API_URL = context.getString(R.string.api_url) + "/spoz/";
		if (handler == null) {
			handler = new Handler();
		}
		if (client == null) {
			// Connect, write and read each time out after 20 seconds, and a timeout arrives in
			// onFailure.
			client = new OkHttpClient.Builder()
					.connectTimeout(20, TimeUnit.SECONDS)
					.writeTimeout(20, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
		}
	}

	public static void testConnection(final OnTestConnectionListener listener) {
		final Request request = new Request.Builder()
				.url(pinUrl)
				.build();
		// The start time is taken before enqueueing, so any queueing delay counts toward the
		// measured interval.
		final long startTime = System.currentTimeMillis();

		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequestFail("");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final long now = System.currentTimeMillis();
				// Only the timing matters, so the body is never read; closing the response
				// releases its connection.
				response.close();

				// Responses slower than 5 seconds count as a failed connection
				if (now <= startTime + 5000) {
					// For example, a start at 1000 ms and a response at 4200 ms reports "3200"; a
					// response at 6500 ms is over the limit and reports a failure.
					final long timeInterval = now - startTime;
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestSuccess(String.valueOf(timeInterval));
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onRequestFail("");
						}
					});
				}
			}
		});
	}

	/**
	 * Posts the four form fields to the member-exist endpoint. On code 10000 only the first record
	 * of the data array reaches onSuccess, and an empty array sends a fixed not-found message to
	 * onRequestFail.
	 */
	public static void getMemberExistInArea(final String account, final String is_qrcode, final String member_code, final String face_token,  final OnGetMemberExistInAreaListener listener){
		String url  = API_URL + ApiConstant.GET_MEMBER_EXIST_IN_AREA;
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("account", account)
				.addFormDataPart("is_qrcode", is_qrcode)
				.addFormDataPart("member_code", member_code)
				.addFormDataPart("face_token", face_token)
				.build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ResponseBody body = response.body();
				// The body is read here on OkHttp's thread because a response body can be consumed
				// only once and blocks while it downloads; only the resulting string is passed to
				// the handler.
				final String finalBody = body != null ? body.string() : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(finalBody);
							final int status = obj.getInt("code");
							if (status == 10000) {
								JSONArray jsonArray = obj.getJSONArray("data");
								Gson gson = new Gson();
								ArrayList<MemberExistInAreaData> memberExistInAreaData = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<MemberExistInAreaData>>() {}.getType());
								if (memberExistInAreaData.size() > 0){
									MemberExistInAreaData memberData = memberExistInAreaData.get(0);
									listener.onSuccess(memberData);
								}else{
									listener.onRequestFail("查無資料");
								}
							} else {
								String msg =obj.getString("message");
								listener.onRequestFail(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onNetworkOrServerFailed(e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Loads a member's training data per app. Every data item must carry app_name and a
	 * daily_training_data array, or the whole call fails through the JSONException path.
	 */
	public static void get_ai_training_day(final String member_code, final OnGetAiTrainingDay listener){
		String url  = API_URL + ApiConstant.GET_AI_TRAINING_DAY;
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("member_code", member_code)
				.build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ResponseBody body = response.body();
				final String finalBody = body != null ? body.string() : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(finalBody);
							final int status = obj.getInt("code");
							if (status == 10000) {
								JSONArray jsonArray = obj.getJSONArray("data");
								// An empty array gets its own callback and returns early, so
								// onRequestSuccess never receives an empty list.
								if (jsonArray.length() == 0) {
									listener.onRequestNoCourse();
									return;
								}
								// Gson can't fill an org.json JSONArray, so each course is built by hand
								ArrayList<AllTrainingData> allTrainingData = new ArrayList<>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject item = jsonArray.getJSONObject(i);
									AllTrainingData trainingData = new AllTrainingData();
									trainingData.setApp_name(item.getString("app_name"));
									trainingData.setDaily_training_data(item.getJSONArray("daily_training_data"));
									allTrainingData.add(trainingData);
								}
								listener.onRequestSuccess(allTrainingData);
							} else {
								String msg =obj.getString("message");
								listener.onRequestFail(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onNetworkOrServerFailed(e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Binds a face token to a member. On success only member_name from the first data record is
	 * passed on, and an empty array counts as a request failure.
	 */
	public static void SetBindFaceToken(final String account, final String member_code, final String face_token, final OnSetBindFaceToken listener){
		String url  = API_URL + ApiConstant.SET_BIND_FACE_TOKEN;
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("account", account)
				.addFormDataPart("member_code", member_code)
				.addFormDataPart("face_token", face_token)
				.build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage());
					}
				});
			}


			@Override
			public void onResponse(Call call, final Response response) throws IOException {
				ResponseBody body = response.body();
				final String finalBody = body != null ? body.string() : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(finalBody);
							final int status = obj.getInt("code");
							if (status == 10000) {
								JSONArray jsonArray = obj.getJSONArray("data");
								if (jsonArray.length() > 0){
									JSONObject item = jsonArray.getJSONObject(0);
									String member_name = item.getString("member_name");
									listener.onSuccess(member_name);
								} else {
									listener.onRequestFail("查無資料");
								}
							} else {
								String msg =obj.getString("message");
								listener.onRequestFail(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onNetworkOrServerFailed(e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Sends the platform and the caller's timestamp, then stores every returned identifier record
	 * in the local AppIdentifierDB before calling onSuccess.
	 */
	public static void getAppIdentifier(final Context context, String timestamps, final OnGetAppIdentifierListener listener) {
		String url  = API_URL + ApiConstant.GET_APP_IDENTIFIER;
		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("platform", "android")
				.addFormDataPart("timestamps", timestamps)
				.build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ResponseBody body = response.body();
				final String finalBody = body != null ? body.string() : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(finalBody);
							final int status = obj.getInt("code");
							if (status == 10000) {
								JSONArray jsonArray = obj.getJSONArray("data");
								Gson gson = new Gson();
								ArrayList<AppIdentifierData> appIdentifierData = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<AppIdentifierData>>() {}.getType());
								// Records are inserted one at a time in response order, and
								// onSuccess runs only after the loop ends.
								AppIdentifierDB appIdentifierDB = new AppIdentifierDB(context);
								for (AppIdentifierData identifierData : appIdentifierData){
									appIdentifierDB.insertData(identifierData);
								}
								listener.onSuccess();
							} else {
								String msg =obj.getString("message");
								listener.onRequestFail(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onRequestFail(e.getMessage());
						}
					}
				});
			}
		});
	}

	/**
	 * Asks the server for the latest version of app_name and compares it as an integer with the
	 * caller's version code.
	 */
	public static void getAppVersion(final String app_name, final int version, final OnGetAppVersionListener listener) {
        String url  = API_URL + ApiConstant.GET_API_VERSION;
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("platform", "android")
                .addFormDataPart("app_name", app_name)
                .build();
		Request request = new Request.Builder().post(requestBody).url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage(), app_name);
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				ResponseBody body = response.body();
				final String finalBody = body != null ? body.string() : null;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject obj = new JSONObject(finalBody);
							final int status = obj.getInt("code");
							if (status == 10000) {
								JSONArray jsonArray = obj.getJSONArray("data");
								// Only the first data record is read; an empty array makes get(0)
								// throw JSONException, which ends in onNetworkOrServerFailed.
								JSONObject objectSub = new JSONObject(jsonArray.get(0).toString());
								String latestVersion = objectSub.getString("version");
								// For example, server version "12" against local 11 calls
								// needUpdate with the apk_url, while "11" or lower calls isNewest.
								if(Integer.valueOf(latestVersion) > version){
									String apkUrl = objectSub.getString("apk_url");
									listener.needUpdate(apkUrl, latestVersion, app_name);
								}else{
									listener.isNewest(app_name);
								}
							} else {
								String msg =obj.getString("message");
								listener.onRequestFail(msg, app_name);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onNetworkOrServerFailed(e.getMessage(), app_name);
						}
					}
                });
            }
        });
    }

	public interface OnGetFileListener {
		void onNetworkOrServerFailed(String code);
		void onDownloadFailed(String code);
		void onDownloadSuccess();
		void onDownloading(int progress);
	}

	/**
	 * Downloads url into <external storage>/AiExercise/<Version>.apk, reporting progress in
	 * percent while it streams, then success or failure, all on the handler's thread.
	 */
	public static void getFile(Context context, String url, String Version, final OnGetFileListener listener){
		// The file name is stored in the shared Global field before the request is sent, and
		// onResponse rebuilds the target path from that field rather than from Version; version
		// "12" gives "12.apk".
		Global.UPDATE_APK_DEFAULT_FILENAME = Version + ".apk";
		String path =  Environment.getExternalStorageDirectory() + "/AiExercise";
		final File downloadFolder = new File(path);
		Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				e.printStackTrace();
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onNetworkOrServerFailed(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A non-2xx status counts as a download failure, not a network failure; the
				// response is closed because its body is never read.
				if (!response.isSuccessful()) {
					response.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadFailed("");
						}
					});
					return;
				}
				// mkdir creates only the last folder, so this relies on the external storage root
				// already existing.
				if(!downloadFolder.exists()){downloadFolder.mkdir();}
				File file = new File(downloadFolder.getPath() + "/" + Global.UPDATE_APK_DEFAULT_FILENAME);

				// Any earlier file with the same name is deleted first, so the download always
				// starts from an empty file.
				if(file.exists()) file.delete();
				file.createNewFile();
				BufferedSink sink = Okio.buffer(Okio.sink(file));

				try {
					long bytesRead = 0;
					long totalRead = 0;
					long contentLength = response.body().contentLength();
					long bufferSize = BUFFER_SIZE ;//1024 = 1k, 1024 * 1024 = 1m

					// Each read moves up to bufferSize bytes from the network into the sink's
					// buffer and returns -1 at end of stream. emitCompleteSegments then writes
					// only full buffer segments to the file and leaves the tail for close.
					while((bytesRead = response.body().source().read(sink.buffer(), bufferSize)) != -1L) {
						totalRead += bytesRead;
						sink.emitCompleteSegments();
						// Percent of contentLength read so far; for example, 1024 of 4096 bytes
						// gives 25. A progress event is posted for every chunk.
						final int progress = (int)((totalRead * 1.0f / contentLength) * 100);
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.onDownloading(progress);
							}
						});
					}

					// After the loop the source is exhausted, so writeAll adds nothing more;
					// sink.close() flushes the buffered remainder to disk before success is
					// reported.
					sink.writeAll(response.body().source());
					sink.close();
					response.body().close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadSuccess();
						}
					});
				} catch (IOException e) {
					response.body().close();
					sink.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onDownloadFailed("");
						}
					});
				}
			}
		});
	}
}
