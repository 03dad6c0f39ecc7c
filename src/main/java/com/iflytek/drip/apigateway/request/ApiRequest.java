/*
 * Carries the settings of one gateway call. Callers fill an ApiRequest.Builder through chained
 * setters and call build(), whose constructor copies each builder field once. Protocol, method,
 * gataway, group, api, data, specialHost, isMock and callback are copied as given, null included.
 * contentEncoding, encryptionAlgorithm and stage fall back to their defaults when left null.
 * setTimeStamp is the only setter on the built request.
 */
package com.iflytek.drip.apigateway.request;

import com.iflytek.drip.apigateway.callback.ApiCallback;
import com.iflytek.drip.apigateway.data.ContentEncoding;
import com.iflytek.drip.apigateway.data.EncryptionAlgorithm;
import com.iflytek.drip.apigateway.data.HttpMethod;
import com.iflytek.drip.apigateway.data.HttpProtocol;
import com.iflytek.drip.apigateway.data.Stage;

public class ApiRequest {
	HttpProtocol protocol;
	String method;
	/**
	 * Not taken from the Builder, so it is null until setTimeStamp is called.
	 */
	String timeStamp;
	/**
	 * These defaults are kept when the Builder never set contentEncoding or encryptionAlgorithm,
	 * because the constructor only copies a non-null value.
	 */
	ContentEncoding contentEncoding=ContentEncoding.NONE;
	EncryptionAlgorithm encryptionAlgorithm=EncryptionAlgorithm.NONE;

	String gataway;
	String group;
	String api;
	byte[] data;
	String specialHost;
	boolean isMock;
	/**
	 * Like the two fields above, stage keeps RELEASE when the builder left it null, because the
	 * constructor only copies a non-null value.
	 */
	Stage stage=Stage.RELEASE;
	ApiCallback callback;

	/**
	 * Package-private, so callers outside the package get instances only through Builder.build().
	 */
	ApiRequest(Builder builder) {
		protocol = builder.protocol;
		method = builder.method;
		if(builder.contentEncoding!=null){
			contentEncoding = builder.contentEncoding;
		}
		if(builder.encryptionAlgorithm!=null){
			encryptionAlgorithm = builder.encryptionAlgorithm;
		}
		gataway = builder.gataway;
		group = builder.group;
		api = builder.api;
		// The array is stored by reference, so later changes to the caller's array show through
		// getData().
		data = builder.data;
		callback= builder.callback;
		if(builder.stage!=null){
			stage = builder.stage;
		}
		specialHost = builder.specialHost;
		// False when the Builder's isMock(...) was never called, since that is the boolean
		// default.
		isMock = builder.isMock;
	}

	public HttpProtocol getProtocol() {
		return protocol;
	}

	public String getMethod() {
		return method;
	}

	public ContentEncoding getContentEncoding() {
		return contentEncoding;
	}

	public EncryptionAlgorithm getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getGataway() {
		return gataway;
	}

	public String getGroup() {
		return group;
	}

	public String getApi() {
		return api;
	}

	public byte[] getData() {
		return data;
	}

	public Stage getStage() {
		return stage;
	}

	public ApiCallback getCallback() {
		return callback;
	}

	public String getSpecialHost() {
		return specialHost;
	}

	public boolean isMock() {
		return isMock;
	}



    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public static class Builder {
		HttpProtocol protocol;
		/**
		 * Holds "GET" unless method(...) replaces it with the name() of an HttpMethod constant.
		 */
		String method = "GET";
		ContentEncoding contentEncoding;
		EncryptionAlgorithm encryptionAlgorithm;
		String gataway;
		String group;
		String api;
		byte[] data;
		String specialHost;
		/**
		 * Stays false unless isMock(true) is called.
		 */
		boolean isMock;
		Stage stage;
		ApiCallback callback;

		public Builder protocol(HttpProtocol protocol) {
			this.protocol = protocol;
			return this;
		}

		public Builder contentEncoding(ContentEncoding contentEncoding) {
			this.contentEncoding = contentEncoding;
			return this;
		}

		public Builder encryptionAlgorithm(EncryptionAlgorithm encryptionAlgorithm) {
			this.encryptionAlgorithm = encryptionAlgorithm;
			return this;
		}

		public Builder gataway(String gataway) {
			this.gataway = gataway;
			return this;
		}

		public Builder group(String group) {
			this.group = group;
			return this;
		}

		public Builder api(String api) {
			this.api = api;
			return this;
		}

		public Builder data(byte[] data) {
			this.data = data;
			return this;
		}
		
		public Builder stage(Stage stage) {
			this.stage = stage;
			return this;
		}

		public Builder specialHost(String specialHost) {
			this.specialHost = specialHost;
			return this;
		}

		public Builder isMock(boolean isMock) {
			this.isMock = isMock;
			return this;
		}

		public Builder callback(ApiCallback callback) {
			this.callback = callback;
			return this;
		}
		
		public Builder method(HttpMethod method) {
			// A null argument throws NullPointerException here because name() is called on it; the
			// other setters store null without complaint.
			this.method = method.name();
			return this;
		}

		/**
		 * Each call creates a new ApiRequest from the current builder values, so one builder can
		 * produce several requests. Those requests share the same data array and callback object.
		 */
		public ApiRequest build() {
			ApiRequest request = new ApiRequest(this);
			return request;
		}
	}
}
