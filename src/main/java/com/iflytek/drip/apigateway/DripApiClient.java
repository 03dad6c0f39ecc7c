/*
 * Sends requests to an API gateway: each ApiRequest is stamped, signed with the app credentials,
 * optionally gzipped and encrypted, and the reply is decoded and handed to the request's own
 * callback. A Builder collects settings, and the constructor checks them and creates a plain HTTP
 * client, plus a TLS client when both TLS pieces are given. When time adjustment is on, execute
 * and executeSync first fetch the server time once through adjustTime, keep the offset in
 * diffTime, then call themselves again. After that, buildRequest encodes and signs the outgoing
 * request and wrapCallback reverses the encoding on the reply. The timestamp saved on the request
 * ties the two halves together, because XOR mode keys both directions with it.
 */
package com.iflytek.drip.apigateway;

import android.os.SystemClock;
import android.util.Base64;

import com.iflytek.drip.apigateway.util.CipherUtil;
import com.iflytek.drip.apigateway.util.GzipUtil;
import com.iflytek.drip.apigateway.util.SignatureUtil;
import com.iflytek.drip.apigateway.data.ContentEncoding;
import com.iflytek.drip.apigateway.data.EncryptionAlgorithm;
import com.iflytek.drip.apigateway.data.HttpProtocol;
import com.iflytek.drip.apigateway.data.Stage;
import com.iflytek.drip.apigateway.exception.ApiException;
import com.iflytek.drip.apigateway.request.ApiRequest;
import com.iflytek.drip.apigateway.response.ApiResponse;
import com.iflytek.drip.driphttpsdk.DripLiteHttp;
import com.iflytek.drip.driphttpsdk.Exception.SDKException;
import com.iflytek.drip.driphttpsdk.callback.ByteArrayCallback;
import com.iflytek.drip.driphttpsdk.callback.StringCallback;
import com.iflytek.drip.driphttpsdk.data.NameValuePair;
import com.iflytek.drip.driphttpsdk.request.Request;
import com.iflytek.drip.driphttpsdk.request.body.ByteArrayBody;
import com.iflytek.drip.driphttpsdk.response.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

public class DripApiClient
{
	String host;
	String appId;
	String appSecret;
	SSLSocketFactory sslSocketFactory = null;
	HostnameVerifier hostnameVerifier = null;
	long timeOut;
	boolean ifNeedAdjustTime;
	/**
	 * Server time minus SystemClock.elapsedRealtime() at the moment the time reply arrived; zero
	 * makes buildRequest fall back to System.currentTimeMillis().
	 */
	long diffTime;
	/**
	 * Set once the time fetch fails or returns a non-null body, after which execute and
	 * executeSync send requests directly.
	 */
	boolean adjustTimeCompeleted;
	/**
	 * liteHttps stays null unless both sslSocketFactory and hostnameVerifier were supplied;
	 * liteHttp is always built.
	 */
	DripLiteHttp liteHttp, liteHttps;

	public static class Builder
	{
		String host = null;
		String appId = null;
		String appSecret = null;
		SSLSocketFactory sslSocketFactory = null;
		HostnameVerifier hostnameVerifier = null;
		/**
		 * Default used for both the connect and read timeouts of each HTTP client the constructor
		 * builds.
		 */
		long timeOut = 10000;
		boolean adjustTime = false;

		public Builder()
		{

		}

		public Builder host(String host)
		{
			this.host = host;
			return this;
		}

		public Builder appId(String appId)
		{
			this.appId = appId;
			return this;
		}

		public Builder appSecret(String appSecret)
		{
			this.appSecret = appSecret;
			return this;
		}

		public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory)
		{
			this.sslSocketFactory = sslSocketFactory;
			return this;
		}

		public Builder hostnameVerifier(HostnameVerifier hostnameVerifier)
		{
			this.hostnameVerifier = hostnameVerifier;
			return this;
		}

		public Builder timeOut(long timeOut)
		{
			this.timeOut = timeOut;
			return this;
		}

		public Builder adjustTime(boolean adjustTime)
		{
			this.adjustTime = adjustTime;
			return this;
		}

		public DripApiClient build()
		{
			return new DripApiClient(this);
		}
	}

	/**
	 * Copies the builder settings, then throws IllegalArgumentException if host, appId or
	 * appSecret is null, before any HTTP client is created.
	 */
	DripApiClient(Builder builder)
	{
		this.host = builder.host;
		this.appId = builder.appId;
		this.appSecret = builder.appSecret;
		this.sslSocketFactory = builder.sslSocketFactory;
		this.hostnameVerifier = builder.hostnameVerifier;
		this.timeOut = builder.timeOut;
		this.ifNeedAdjustTime = builder.adjustTime;
		
		if (host == null)
		{
			throw new IllegalArgumentException("Host must not be null");
		}
		
		if (appId == null)
		{
			throw new IllegalArgumentException("AppId must not be null");
		}
		
		if (appSecret == null)
		{
			throw new IllegalArgumentException("AppSecret must not be null");
		}

		// Both TLS settings are required; with only one of them, no TLS client is built.
		if (sslSocketFactory != null && hostnameVerifier != null)
		{
			this.liteHttps = new DripLiteHttp.Builder().sslSocketFactory(sslSocketFactory)
					.hostnameVerifier(hostnameVerifier).connectTimeout((int) timeOut).readTimeout((int) timeOut)
					.build();
		}
		this.liteHttp = new DripLiteHttp.Builder().connectTimeout((int) timeOut).readTimeout((int) timeOut)
				.build();
	}

	public void execute(final ApiRequest request)
	{ 
		// The first call on a client with adjustment enabled goes through adjustTime, which calls
		// execute again once the time is known.
		if (ifNeedAdjustTime && !adjustTimeCompeleted)
		{
			adjustTime(request, true);
		}
		else
		{
			Request req = buildRequest(request);

			req.execute(wrapCallback(request));
		}
	}

	public void executeSync(final ApiRequest request)
	{ 
		if (ifNeedAdjustTime && !adjustTimeCompeleted)
		{
			adjustTime(request, false);
		}
		else
		{
			Request req = buildRequest(request);

			req.executeSync(wrapCallback(request));
		}
	}

	private void adjustTime(final ApiRequest apiRequest, final boolean isAsync)
	{
		// The time endpoint is always reached over plain http through liteHttp, whatever protocol
		// the request itself uses.
		String url = "http://" + host + "/time";
		Request getRequest = liteHttp.get().url(url).build();

		StringCallback adjustCallback = new StringCallback()
		{
			@Override
			public void onSuccess(String array, Response<String> response)
			{
				// With a null body neither the flag is set nor the request sent, so the pending
				// ApiRequest gets no callback.
				if (array != null)
				{
					adjustTimeCompeleted = true;

					try
					{
						long serverTimeStamp = Long.parseLong(array.trim());
						long sysTimeStamp = SystemClock.elapsedRealtime();

						// For example, a reply of 5000500 at elapsedRealtime 500 gives diffTime
						// 5000000, so a request built at elapsedRealtime 1500 is stamped 5001500.
						diffTime = serverTimeStamp - sysTimeStamp;
					}
					catch (NumberFormatException e)
					{
						// An unparsable reply leaves the offset at zero, which buildRequest treats
						// as "use the device wall clock".
						diffTime = 0;
					}

					// The flag is already true here, so this call goes straight to building and
					// sending the request.
					if (isAsync)
					{
						execute(apiRequest);
					}
					else
					{
						executeSync(apiRequest);
					}
				}
			}

			@Override
			public void onFailure(SDKException e)
			{
				// A failed fetch still counts as done, so the request goes out with the device
				// clock and no retry of the fetch happens.
				adjustTimeCompeleted = true;

				if (isAsync)
				{
					execute(apiRequest);
				}
				else
				{
					executeSync(apiRequest);
				}
			}
		};

		if (isAsync)
		{
			getRequest.execute(adjustCallback);
		}
		else
		{
			getRequest.executeSync(adjustCallback);
		}
		
	}

	private ByteArrayCallback wrapCallback(final ApiRequest request)
	{
		return new ByteArrayCallback()
		{
			@Override
			public void onSuccess(byte[] task, Response<byte[]> response)
			{
				// 解密、解压

				task = decryptAndUnGzip(request.getEncryptionAlgorithm(), request.getContentEncoding(), task,
						request.getTimeStamp());

				// The callback parses only after decryption and decompression, so it always sees
				// the original payload bytes.
				Object  result = request.getCallback().parse(task);

				ApiResponse apiResponse = wrapApiResponse(result, response);

				request.getCallback().onSuccess(result, apiResponse);
			}

			@Override
			public void onFailure(SDKException e)
			{
				ApiException exception = wrapApiException(e);

				request.getCallback().onFailure(exception);
			}
		};
	}

	final ApiException wrapApiException(SDKException e)
	{
		ApiException apiException = new ApiException();

		// Each SDK error type is mapped to the same-named ApiException type; any other value
		// leaves the error type unset.
		switch (e.errorType)
		{
			case TIMEOUT:
				apiException.setErrorType(ApiException.ErrorType.TIMEOUT);
				break;
			case MANUAL:
				apiException.setErrorType(ApiException.ErrorType.MANUAL);
				break;
			case SERVER:
				apiException.setErrorType(ApiException.ErrorType.SERVER);
				break;
			case UNKNOWN:
				apiException.setErrorType(ApiException.ErrorType.UNKNOWN);
				break;
			default:
				break;
		}

		apiException.setApiResponse(wrapApiResponse(null, e.response));
		apiException.setErrorMessage(e.errorMessage);
		apiException.setResponseMessage(e.responseMessage);
		apiException.setStatusCode(e.statusCode);
		
		return apiException;
	}

	/**
	 * result is null when called from wrapApiException, so failure responses carry only status and
	 * headers.
	 */
	final ApiResponse wrapApiResponse(Object  result, Response<byte[]> response)
	{
		ApiResponse apiResponse = new ApiResponse();

		apiResponse.setResult(result);
		apiResponse.setCode(response.getCode());
		apiResponse.setContentEncoding(response.getContentEncoding());
		apiResponse.setContentLength(response.getContentLength());

		ArrayList<NameValuePair> headers = response.getHeaders();

		Map<String, String> headersMap = new HashMap<String, String>();

		if (headers != null)
		{
			for (int i = 0; i < headers.size(); i++)
			{
				NameValuePair header = headers.get(i);
	
				String key = header.getName();
				String value = header.getValue();
				
				// If a header name appears more than once, the later value replaces the earlier
				// one in the map.
				headersMap.put(key, value);

				if (key.equalsIgnoreCase("X-Ca-Request-Id"))
				{
					apiResponse.setX_ca_requestId(value);
				}

				if (key.equalsIgnoreCase("X-Ca-Error-Code"))
				{
					apiResponse.setX_ca_errorCode(value);
				}

				if (key.equalsIgnoreCase("X-Ca-Error-Message"))
				{
					apiResponse.setX_ca_errorMessage(value);
				}
			}
		}

		apiResponse.setHeaders(headersMap);

		return apiResponse;
	}

	private Request buildRequest(final ApiRequest request)
	{
		Request req = null;

		HttpProtocol protocol = request.getProtocol();
		String method = request.getMethod();
		ContentEncoding contentEncoding = request.getContentEncoding();
		EncryptionAlgorithm encryptionAlgorithm = request.getEncryptionAlgorithm();
		String gataway = request.getGataway();
		String group = request.getGroup();
		String api = request.getApi();
		Stage stage = request.getStage();
		String specialHost = request.getSpecialHost();
		String mockValue = request.isMock() ? "true" : "false";
		byte[] data = request.getData();

		String path = "/" + gataway;
		String url = "";

		StringBuilder url_sb = new StringBuilder();
		url_sb.append(protocol);
		url_sb.append("://");
		url_sb.append(host);
		url_sb.append(path);
		url = url_sb.toString();

		Map<String, String> headers = new HashMap<String, String>();
		
		// 加密、压缩

		byte[] body = null;
		String longTimeStamp = null;

		// A zero offset, whether from no adjustment or a failed parse, selects the device wall
		// clock.
		if (diffTime != 0)
		{
			longTimeStamp = String.valueOf((diffTime + SystemClock.elapsedRealtime()));
		}
		else
		{
			longTimeStamp = String.valueOf(System.currentTimeMillis());
		}
		
		// Stored on the request so decryptAndUnGzip can reuse the exact same string as the XOR key
		// for the reply.
		request.setTimeStamp(longTimeStamp);
		
		headers.put("Host", host);
		headers.put("Date", getHttpDateHeaderValue(longTimeStamp));
		headers.put("X-Ca-Timestamp", longTimeStamp);
		headers.put("User-Agent", "ANDROID-SDK");

		headers.put("Content-Type", "application/octet-stream");
		headers.put("Accept", "application/octet-stream; charset=UTF-8");

		if (data != null)
		{
			headers.put("Content-MD5", SignatureUtil.contentMd5(data));
		}

		headers.put("X-Ca-Stage", stage.name());
		headers.put("X-Ca-Version", "1.0");
		headers.put("X-Ca-Appid", appId);
		headers.put("X-Ca-Nonce", UUID.randomUUID().toString());

		if (group != null)
		{
			headers.put("X-Ca-Group", group);
		}

		if (api != null)
		{
			headers.put("X-Ca-Api", api);
		}

		// Overrides the Host set above, and does so before signing, so the map passed to sign
		// already holds the final Host value.
		if (specialHost != null)
		{
			headers.put("Host", specialHost);
		}

		headers.put("X-Ca-Mock", mockValue);
		// Signed after every other header is in place; the signature-headers list is added
		// afterwards, so it is not in the map that was signed.
		headers.put("X-Ca-Signature", SignatureUtil.sign(method, path, headers, appSecret));
		headers.put("X-Ca-Signature-Headers", buildSignatureHeaders(headers));

		body = encryptAndGzip(encryptionAlgorithm, contentEncoding, data, longTimeStamp);

		// These methods carry no body, so the encoded payload is appended to the path as Base64; a
		// 3-byte body, for example, adds "/" plus 4 characters.
		if (method.equals("GET") || method.equals("DELETE") || method.equals("HEAD"))
		{
			String dataStr = null;

			if (body != null)
			{
				dataStr = Base64.encodeToString(body, Base64.NO_WRAP);
			}

			StringBuilder urlSB = new StringBuilder();

			urlSB.append(url);
			if (dataStr != null)
			{
				urlSB.append("/").append(dataStr);
			}
			url = urlSB.toString();
		}

		req = createRequest(url, protocol, method, headers, body);

		return req;
	}

	/**
	 * Collects header names starting with "X-Ca-", sorts them with TreeMap's case-sensitive order
	 * and joins them with commas, e.g. X-Ca-Stage and X-Ca-Api give "X-Ca-Api,X-Ca-Stage"; returns
	 * null only for a null map.
	 */
	private static String buildSignatureHeaders(Map<String, String> headers)
	{
		String ret = null;

		TreeMap<String, String> signatureHeaders = new TreeMap<String, String>();

		if (headers != null)
		{
			StringBuilder signHeadersBuilder = new StringBuilder();
			Set<Entry<String, String>> set = headers.entrySet();

			for (Entry<String, String> entry : set)
			{
				if (entry.getKey().startsWith("X-Ca-") && entry.getKey() != "X-Ca-Signature")
				{
					signatureHeaders.put(entry.getKey(), entry.getValue());
				}
			}

			boolean first = true;

			Iterator<Entry<String, String>> iterator = signatureHeaders.entrySet().iterator();

			while (iterator.hasNext())
			{
				Entry<String, String> sign = iterator.next();

				if (!first)
				{
					signHeadersBuilder.append(",");
				}

				first = false;

				signHeadersBuilder.append(sign.getKey());
			}

			ret = signHeadersBuilder.toString();
		}
		return ret;
	}

	/**
	 * Picks liteHttps for https and liteHttp otherwise; method names are matched case-sensitively,
	 * and any other name returns null.
	 */
	private Request createRequest(String url, HttpProtocol protocol, String method, Map<String, String> headers,
			byte[] data)
	{
		Request request = null;

		DripLiteHttp liteHttpProxy = null;
		if (protocol == HttpProtocol.https)
		{
			liteHttpProxy = liteHttps;
		}
		else
		{
			liteHttpProxy = liteHttp;
		}

		if (method.equals("GET"))
		{
			request = liteHttpProxy.get().url(url).headers(headers).build();
		}
		else if (method.equals("DELETE"))
		{
			request = liteHttpProxy.delete().url(url).headers(headers).build();
		}
		else if (method.equals("HEAD"))
		{
			request = liteHttpProxy.head().url(url).headers(headers).build();
		}
		else if (method.equals("POST"))
		{
			request = liteHttpProxy.post().url(url).headers(headers).body(new ByteArrayBody(data)).build();
		}
		else if (method.equals("PUT"))
		{
			request = liteHttpProxy.put().url(url).headers(headers).body(new ByteArrayBody(data)).build();
		}
		else if (method.equals("PATCH"))
		{
			request = liteHttpProxy.patch().url(url).headers(headers).body(new ByteArrayBody(data)).build();
		}
		return request;
	}

	// 加密、压缩

	private byte[] encryptAndGzip(EncryptionAlgorithm encryptionAlgorithm, ContentEncoding contentEncoding,
			byte[] data, String longTimeStamp)
	{
		byte[] ret = null;

		if (appSecret == null)
		{
			throw new IllegalArgumentException("AppSecret must not be null");
		}

		ret = data;
        
		// Compression runs before encryption; decryptAndUnGzip undoes them in the reverse order.
		if (contentEncoding == ContentEncoding.GZIP)
		{
			ret = GzipUtil.compress(ret);
		}

		if (encryptionAlgorithm == EncryptionAlgorithm.DES)
		{
			// DES uses the first 8 bytes of the secret in the platform default charset, so a
			// 12-byte secret uses bytes 0 to 7 as its key.
			if (appSecret.getBytes().length < 8)
			{
				throw new IllegalArgumentException("AppSecret's length must be greater than 7 !");
			}

			byte[] crypKey = new byte[8];

			System.arraycopy(appSecret.getBytes(), 0, crypKey, 0, 8);

			ret = CipherUtil.encryptDes(ret, crypKey);
		}

		else if (encryptionAlgorithm == EncryptionAlgorithm.XOR)
		{
			// The key is the timestamp string's bytes, e.g. a 13-digit millisecond value gives 13
			// key bytes.
			ret = CipherUtil.xor(ret, longTimeStamp.getBytes());
		}
		else if (encryptionAlgorithm == EncryptionAlgorithm.NONE)
		{

		}

		return ret;
	}

	// 解密、解压

	final byte[] decryptAndUnGzip(EncryptionAlgorithm encryptionAlgorithm, ContentEncoding contentEncoding,
			byte[] data, String longTimeStamp)
	{
		byte[] ret = null;

		if (appSecret == null)
		{
			throw new IllegalArgumentException("AppSecret must not be null");
		}

		// Decrypts first and decompresses second, the reverse of encryptAndGzip; for an algorithm
		// other than these three, ret stays null.
		if (encryptionAlgorithm == EncryptionAlgorithm.DES)
		{
			if (appSecret.getBytes().length < 8)

			{
				throw new IllegalArgumentException("AppSecret's length must be greater than 7 !");
			}

			byte[] crypKey = new byte[8];
			System.arraycopy(appSecret.getBytes(), 0, crypKey, 0, 8);
			ret = CipherUtil.decryptDes(data, crypKey);
		}

		else if (encryptionAlgorithm == EncryptionAlgorithm.XOR)
		{
			ret = CipherUtil.xor(data, longTimeStamp.getBytes());
		}
		else if (encryptionAlgorithm == EncryptionAlgorithm.NONE)
		{
			ret = data;
		}

		if (contentEncoding == ContentEncoding.GZIP)
		{
			ret = GzipUtil.decompress(ret);
		}

		return ret;
	}

	/**
	 * Turns the millisecond timestamp string into an HTTP-style Date header in the device's
	 * default time zone, with English day and month names from Locale.US.
	 */
	private String getHttpDateHeaderValue(String timestap)
	{
		long time = Long.parseLong(timestap);
		Date date = new Date(time);

		SimpleDateFormat simpleDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);

		return simpleDate.format(date);
	}

}
