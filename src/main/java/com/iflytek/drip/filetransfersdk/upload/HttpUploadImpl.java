/*
 * Uploads one file as fixed-size blocks, numbered from 1, each sent as its own network request,
 * and resumes from a saved comma-separated list of block numbers already handed out. start checks
 * the UploadInfo, discards saved progress when the file changed, and calls buildRequests, which
 * queues requests for unsent blocks up to maxUploadTaskNumber at a time. Each block's bytes come
 * from readFileContentByRange. UploadHandler, given a finished block on the main looper, counts
 * its bytes with onBuffer, drops it from requests and either starts more blocks or calls onFinish.
 * After cancel sets mCancel, status-listener callbacks are skipped.
 */
package com.iflytek.drip.filetransfersdk.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.iflytek.drip.filetransfersdk.http.listener.CommonHttpStatusListener;
import com.iflytek.drip.filetransfersdk.http.common.HttpRequestCallback;
import com.iflytek.drip.filetransfersdk.http.volley.DownloadMgrCreator;
import com.iflytek.drip.filetransfersdk.http.volley.VolleyListeners;
import com.iflytek.drip.filetransfersdk.http.volley.toolbox.NetworkRequest;
import com.iflytek.drip.filetransfersdk.util.system.StorageUtils;
import com.iflytek.drip.filetransfersdk.util.log.Logging;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpUploadImpl implements VolleyListeners.ResponseListener2, UploadTask {
	static final String TAG = "HttpUpload";
	/**
	 * In milliseconds, compared against SystemClock.elapsedRealtime differences in onBuffer.
	 */
	private static final int MIN_PROGRESS_CALLBACK_TIME = 40;		// 获取进度的最小时间间隔，数值越小，调用onProgress的频率越高
	/**
	 * 204,800 bytes; copied into uploadBlockMaxSize and used both to count blocks and to compute
	 * seek offsets.
	 */
	private static final int UPLOAD_BUFFER_SIZE = 200 * 1024; 	// 分块上传大小，目前以200K为单位
	private long mId; //此任务对应的id
	private CommonHttpStatusListener<UploadTask> mListener = null;
	private long mBytesTotal; // 上传文件大小
	private long mBytesRead; // 已上传的字节数总数
	private boolean mCancel; // 取消标记
	private String mErrorDetail; // 错误详情
	/**
	 * One percent of mBytesTotal, set in initUploadInfo; onBuffer reports progress only after at
	 * least this many new bytes.
	 */
	private long mMinBytesStepToChangeProgress;
	private long mLastBytesReadWhenChangeProgress;
	private long mLastTimeChangeProgress;
	private int uploadBlockMaxSize;
	private RandomAccessFile randomAccessFile;
	/**
	 * Loaded in initUploadInfo from DownloadMgrCreator; values of 0 or less fall back to
	 * MAX_UPLOAD_TASK_SIZE.
	 */
	private int maxUploadTaskNumber = 1;	// 最大同时上传的请求个数
	private static final int MAX_UPLOAD_TASK_SIZE = 1;
	
	private String mSpecifiedPath;
	private int requestMethod = 1;
	UploadInfo uploadInfo;
	
	OnPostBodyCustomerListener postBodyCustomerListener;
	
	/**
	 * Comma-separated block numbers already given a request, e.g. "1,2,5"; seeded from UploadInfo
	 * in initUploadInfo, appended by createRequest and trimmed by updateValueOfAlreadySendRequest.
	 */
	private String alreadySendRequestIndex;
	/**
	 * Blocks with a request in flight; its size is what caps how many requests buildRequests
	 * starts, and UploadHandler removes each block when it completes.
	 */
	List<UploadBlock> requests;
	
	UploadHandler uploadHandler;
	
	public HttpUploadImpl(){
		this(System.currentTimeMillis(), null);
	}

	public HttpUploadImpl(HttpRequestCallback httpCallback) {
		this(System.currentTimeMillis(), httpCallback);
	}

	/**
	 * The other constructors use the current time in milliseconds as the id. The handler is bound
	 * to the main looper, so construction need not happen on the main thread.
	 */
	public HttpUploadImpl(long id, HttpRequestCallback httpCallback) {
		mId = id;
		uploadHandler = new UploadHandler(this);
		uploadBlockMaxSize = UPLOAD_BUFFER_SIZE;
		requests = Collections.synchronizedList(new ArrayList<UploadBlock>());
	}
	
	public void setPostBodyCustomerListener(OnPostBodyCustomerListener listener){
		this.postBodyCustomerListener = listener;
	}
	
	public void setRequestMethod(int method) {
		this.requestMethod = method;
	}

	@Override
	public void setOnCommonHttpStatusListener(CommonHttpStatusListener<UploadTask> listener) {
		mListener = listener;
	}

	@Override
	public synchronized void cancel() {
		// Set before the requests are cancelled, so onStart and onBuffer return -2 from here on,
		// and onFinish and onError no longer notify mListener.
		mCancel = true;
		//这里需要取消网络请求，否则仍然会收到 onResponse 和 onError 的通知
		for(UploadBlock uploadBlock : requests){
			if(uploadBlock != null && uploadBlock.request != null){
				uploadBlock.request.cancel();
			}
		}
	}

	@Override
	public boolean isCancel() {
		return mCancel;
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void onData(byte[] data, int length) {
	}

	private synchronized void closeDownloadFileStream() {
		if (randomAccessFile != null) {
			try {
				randomAccessFile.close();
			} catch (IOException e) {
			}
			randomAccessFile = null;
		}
	}

	@Override
	public int onStart(long length, String type, String name, String encoding, String dir, String fileName,
			Map<String, String> headers) {
		// Returns 0 to continue or -2 when cancelled; the customer listener sees the response
		// headers even after a cancel.
		int ret = 0;
		
		if(postBodyCustomerListener != null){
			postBodyCustomerListener.onResponse(uploadInfo, headers);
		}
		
		if (mCancel) {
			ret = -2;
		} else {
			long bytesRead = this.mBytesTotal;
			if (Logging.isDebugLogging()) {
				Logging.d(TAG, "onStart, bytesRead : " + uploadInfo.getCurrentBytes() + ", length : " + bytesRead);

				Logging.d(TAG, "onStart, filename : " + uploadInfo.getSpecifiedPath());
			}
			
			if (mCancel) {
				ret = -2;
			}
			
			if (mCancel) {
				ret = -2;
			}
		}
		return ret;
	}

	/**
	 * Adds bufSize to both the local and the persisted byte counters, then reports progress at
	 * most once per 1% step and 40 ms. Example: with a 1,000,000-byte total the step is 10,000;
	 * after 204,800 bytes and more than 40 ms, onProgress gets (204800, 20). When mBytesRead
	 * reaches mBytesTotal exactly, a report is sent even if the throttle skipped it, so the last
	 * value may be reported twice.
	 */
	public synchronized int onBuffer(int bufSize) {
		int ret = 0;
		if (mCancel || mCancel) {
			ret = -2;
		}else{
			mBytesRead += bufSize;
			uploadInfo.setRealUploadSize(uploadInfo.getRealUploadSize() + bufSize);

			if(mListener != null){
				/* 回调上传进度 */
				if (mBytesRead - mLastBytesReadWhenChangeProgress >= mMinBytesStepToChangeProgress) {
					long curTime = SystemClock.elapsedRealtime();
					if(curTime - mLastTimeChangeProgress >= MIN_PROGRESS_CALLBACK_TIME){
						// Multiplying before dividing keeps the integer percentage exact to the
						// floor, e.g. 204800 * 100 / 1000000 = 20.
						int curLen = (int) (mBytesRead * 100 / mBytesTotal);
						mListener.onProgress(mBytesRead, curLen, this);
						mLastBytesReadWhenChangeProgress = mBytesRead;
						mLastTimeChangeProgress = curTime;
					}
				}
				// 防止最后一次callback漏掉
				if(mBytesRead == mBytesTotal){
					int curLen = (int) (mBytesRead * 100 / mBytesTotal);
					mListener.onProgress(mBytesRead, curLen, this);
				}
			}
		}

		return ret;
	}

	/**
	 * mListener is told only when not cancelled, but the customer listener is always informed and
	 * the file handle is always closed.
	 */
	public synchronized void onFinish() {
		if (!mCancel) {
			if(mListener != null){
				mListener.onFinish(mSpecifiedPath, this);
			}
		}
		
		if(postBodyCustomerListener != null){
			postBodyCustomerListener.onFinish(uploadInfo);
		}
		
		closeDownloadFileStream();
	}

	/**
	 * start calls this for rejected input before uploadInfo is assigned; it reads only mListener,
	 * mCancel and the file handle.
	 */
	public void onError(int errorNo, String errorDetail) {
		if(!mCancel){
			if(mListener != null){
				mListener.onError(errorNo, errorDetail, this);
			}
		}
		
		closeDownloadFileStream();
	}

	public void onCancel() {
		closeDownloadFileStream();
	}

	@Override
	public boolean isAllowDataToBackBusiness() {
		return false;
	}

	@Override
	public void start(UploadInfo uploadInfo) {
		// Order matters: the size limits are checked on the caller's UploadInfo before it is
		// stored. Counters are then loaded and the listener hears onStart, and requests are built
		// only after the path and file checks pass.
		long maxFileSize = DownloadMgrCreator.instance().getMaxUploadFileSize();
		if(uploadInfo.getTotleBytes() <= 0){
			onError(801818, "上传文件为空文件，请重新上传！");
			return;
		}else if(uploadInfo.getTotleBytes() >= maxFileSize){
			onError(801817,
					"上传文件超过最大限制, 上限：" + maxFileSize);
			return;
		}
		
		this.uploadInfo = uploadInfo;
		mErrorDetail = null;
		initUploadInfo();
		
		if (mListener != null) {
			mListener.onStart(mBytesTotal, null, null, uploadInfo.getETag(), this);
		}
		
		// 当挂载sdcard时才进行上传
		if (StorageUtils.isExternalStorageMounted()) {
			if(TextUtils.isEmpty(uploadInfo.getSpecifiedPath())){
				onError(801813,null);
				return;
			}
			
			File file = new File(uploadInfo.getSpecifiedPath());
            if (!file.exists() || !file.isFile()) {
            	onError(801812,null);
                return;
            }
            
            // Saved progress is discarded when the file's modification time or length differs from
            // the record, or when uploadNumber is 0 or less.
            if(uploadInfo.isFileBeModified(file.lastModified(), file.length()) || uploadInfo.getUploadNumber() <= 0){
            	resetUploadInfo(file);
			}
            
            buildRequests();
            
		} else {
			onError(801801, null);
		}
	}
	
	private void initUploadInfo(){
		maxUploadTaskNumber = DownloadMgrCreator.instance().getMaxUploadTaskNumber() <= 0 ?
				MAX_UPLOAD_TASK_SIZE : DownloadMgrCreator.instance().getMaxUploadTaskNumber();
		
		mSpecifiedPath = uploadInfo.getSpecifiedPath();
		mBytesTotal = uploadInfo.getTotleBytes();
		mBytesRead = uploadInfo.getRealUploadSize();
		
		alreadySendRequestIndex = uploadInfo.getAlreadyUploadIndex();
		
		mLastTimeChangeProgress = SystemClock.elapsedRealtime();
		// Integer division: totals under 100 bytes give a step of 0, so every buffer passes the
		// byte check.
		mMinBytesStepToChangeProgress = mBytesTotal / 100;
		// Starts at 0 rather than mBytesRead, so on a resume the first report waits only for the
		// time gap.
		mLastBytesReadWhenChangeProgress = 0;
	}
	
	/**
	 * 重置上次上传文件记录的信息
	 */
	private void resetUploadInfo(File file){
		uploadInfo.setCurrentBytes(0);
		uploadInfo.setRealUploadSize(0);
		uploadInfo.setUploadNumber(0);
		uploadInfo.setAlreadyUploadIndex(null);
		// The total is taken from the file itself, and initUploadInfo then reloads counters, the
		// sent list and the step from the cleared record.
		uploadInfo.setTotleBytes(file.length());
		requests.clear();
		initUploadInfo();
	}
	
	/**
	 * Reads 1-based block index: offset (index - 1) * uploadBlockMaxSize, length the smaller of a
	 * full block and what remains. Example: a 500,000-byte file has block 3 at offset 409,600 with
	 * 90,400 bytes. The length goes into uploadBlock.size, and the customer listener may replace
	 * the bytes. Returns null past the end of the file, on IOException, or after cancelling the
	 * request when the file is missing.
	 */
	final synchronized byte[] readFileContentByRange(int index, UploadInfo uploadInfo, UploadBlock uploadBlock,
			Map<String, String> headers){
		byte[] buffer = null;
		long totalLength = uploadInfo.getTotleBytes();
		try {
			File file = new File(uploadInfo.getSpecifiedPath());
			if(!file.exists()){
				uploadBlock.request.cancel();
				onError(801812,null);
				return buffer;
			}
			
			// The handle is opened once and shared across blocks; the method is synchronized so
			// one block's seek and read cannot interleave with another's.
			if(randomAccessFile == null){
				randomAccessFile = new RandomAccessFile(uploadInfo.getSpecifiedPath(),"r");
			}
			// Cast to long before multiplying so large block numbers cannot overflow int.
			long curPos = (long) (index - 1) * uploadBlockMaxSize;
			// 读取开始位置
			randomAccessFile.seek(curPos);
			long leftSize = randomAccessFile.length() - curPos;
			
			if(leftSize > 0){
				if(leftSize >= uploadBlockMaxSize){
					buffer = new byte[uploadBlockMaxSize];
				}else{
					buffer = new byte[(int) leftSize];
				}
				uploadBlock.size = buffer.length;
				Logging.d(TAG, "ThreadName: "+Thread.currentThread().getName() + " curPos: "+curPos
						+" totalSize: "+totalLength+" leftSize: "+leftSize + " readSize: "+uploadBlock.size);
				
				randomAccessFile.read(buffer);
				if(postBodyCustomerListener != null){
					buffer = postBodyCustomerListener.bodyCustom(buffer, uploadInfo, index, headers);
				}
			}
		} catch (IOException e) {
			Logging.i(TAG, null, e);
		}

		return buffer;
	}
	
	/**
	 * Starts requests for unsent blocks in ascending order until requests holds
	 * maxUploadTaskNumber entries. With the default limit of 1, blocks go one at a time, each
	 * started by UploadHandler after the previous one completes.
	 */
	private synchronized void buildRequests(){
		int[] index = getUnUploadIndex();
		
		if(index != null && index.length > 0){
			for(int i = 0; i < index.length && requests.size() < maxUploadTaskNumber; i++){
				UploadBlock uploadBlock = new UploadBlock();
				uploadBlock.request = createRequest(index[i], uploadBlock);
				requests.add(uploadBlock);
				// The result listener is attached before the request is handed to the network
				// client.
				uploadBlock.request.setResultListener(this);
				DownloadMgrCreator.instance().createNetworkClient().add(uploadBlock.request);
			}
		}
	}

	/**
	 * 获取所有的分块序列号从1开始的连续正整数
	 * 因为从1开始，因此数组索引要切换到实际的序列号，应该是arr[i] = i + 1
	 * @return null 如果当前返回列表是0个元素
	 */
	private synchronized int[] getAllBlockArr(){
		// Ceiling division of total bytes by block size: 409,600 bytes gives {1, 2}, 409,601 gives
		// {1, 2, 3}. Returns null when the total is 0 or less.
		int[] array = null;

		// 计算出总共有多少个分段
		long totalBlockSize = 0;
		if(uploadInfo.getTotleBytes() % uploadBlockMaxSize == 0){
			totalBlockSize = uploadInfo.getTotleBytes() / uploadBlockMaxSize;
		}else{
			totalBlockSize = (uploadInfo.getTotleBytes() / uploadBlockMaxSize) + 1;
		}
		
		if(totalBlockSize > 0){
			array = new int[(int)totalBlockSize];
			
			// 初始化
			for(int i = 0 ; i < array.length; i++){
				// 序列号从1开始
				array[i] = i + 1;
			}
		}
		return array;
	}
	
	private synchronized int[] getUnUploadIndex(){
		// Returns every block number when nothing is recorded as sent, otherwise the ones missing
		// from the record, in ascending order; e.g. 3 blocks with "1,3" recorded gives {2}.
		// Returns null when every block is recorded or the record holds only commas, and
		// buildRequests then starts nothing.
		int[] array = null;
		
		// 计算出需要上传的任务
		if(!TextUtils.isEmpty(alreadySendRequestIndex)){
			// 计算任务抽取需要上传的
			int[] alreadyArr = covertStringArr2IntArr(alreadySendRequestIndex);
			
			if(alreadyArr != null){
				int[] totalArr = getAllBlockArr();

				// 全部分块集合 与 已经发送的分块集合 做差集运算
				if(totalArr != null && (totalArr.length - alreadyArr.length) > 0){
					array = new int[totalArr.length - alreadyArr.length];
					// 圈定要返回的数组
					int insertIndex = 0;
					for(int i = 0; i < totalArr.length; i++){
						// 筛选出还没有上传过的索引
						if(!isContainIndex(alreadyArr, totalArr[i])){
							array[insertIndex] = totalArr[i];
							insertIndex ++;
						}
					}
				}

			}
		}else{
			array = getAllBlockArr();
		}
		
		return array;
	}
	
	final int[] covertStringArr2IntArr(String str){
		// Splits on commas and parses each piece; a piece that fails to parse is logged and left
		// as 0, so "1,x,3" gives {1, 0, 3}. Returns null for a null or empty string.
		int[] arr = null;
		
		if(TextUtils.isEmpty(str)){
			return null;
		}else{
			String[] strArr = str.split(",");
			
			if(strArr.length > 0){
				arr = new int[strArr.length];
				for(int i = 0; i < arr.length; i++){
					try {
						arr[i] = Integer.parseInt(strArr[i]);
					} catch (Exception e) {
						Logging.d(TAG, null ,e);
					}
				}
			}
		}
		
		return arr;
	}
	
	final synchronized void updateValueOfAlreadySendRequest(int allBlock){
		// Rebuilds the sent list without any occurrence of allBlock, e.g. "1,2,3" minus 2 becomes
		// "1,3". If nothing remains the list becomes "", which getUnUploadIndex treats as no block
		// sent.
		int[] arr = covertStringArr2IntArr(alreadySendRequestIndex);
		if(arr != null && arr.length != 0){
		    alreadySendRequestIndex = "";
			for(int i = 0; i < arr.length; i++){
				if(allBlock != arr[i]){
					if(TextUtils.isEmpty(alreadySendRequestIndex))
						alreadySendRequestIndex += arr[i];
					else
						alreadySendRequestIndex += ("," + arr[i]);
				}
			}
		}
	}

	// 判断一个索引是否在分段数组中
	final synchronized boolean isContainIndex(int[] arr, int value){
		boolean isIn = false;
		for(int i = 0; i < arr.length; i++){
			if(value == arr[i]){
				isIn = true;
				break;
			}
		}
		return isIn;
	}

	private synchronized NetworkRequest createRequest(int index, UploadBlock uploadBlock){
		// The block is recorded as sent before its request exists, so a later buildRequests skips
		// it while it is still in flight.
		if(TextUtils.isEmpty(alreadySendRequestIndex)){
			alreadySendRequestIndex = "";
			alreadySendRequestIndex += index;
		}else{
			alreadySendRequestIndex += ("," +index);
		}

		if(postBodyCustomerListener != null){
			postBodyCustomerListener.onStart(uploadInfo, index);
		}
		
		Logging.d(TAG, "requestMethod: "+requestMethod);
		if (Logging.isDebugLogging()) {
			Logging.d(TAG, "mRetryCnt: "+uploadInfo.getRetryCnt()
            		+ " specifiedPath : " + uploadInfo.getSpecifiedPath() + ", url : " + uploadInfo.getUrl());
		}
		return new RangeUploadRequest(this, 
				requestMethod,
				uploadInfo.getUrl(),
                new UploadSuccessListener(this, index, uploadBlock),
                new UploadErrorListener(this, index),
                index, 
                uploadBlock);
	}
	
	/**
	 * Runs on the main looper and holds the upload only through a WeakReference, so a pending
	 * message does not keep it reachable. Expects msg.obj to be a completed UploadBlock with its
	 * uploadInfo set, and compares that record's uploaded size with its total to choose between
	 * more blocks and onFinish.
	 */
	static class UploadHandler extends Handler{
		WeakReference<HttpUploadImpl> httpUploadWeakReference;
		public UploadHandler(HttpUploadImpl httpUpload){
			super(Looper.getMainLooper());
			
			httpUploadWeakReference = new WeakReference<HttpUploadImpl>(httpUpload);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			HttpUploadImpl httpUpload = httpUploadWeakReference.get();
			if(httpUpload != null){
				UploadBlock uploadBlock = (UploadBlock) msg.obj;
				
				httpUpload.onBuffer(uploadBlock.size);
				httpUpload.requests.remove(uploadBlock);
				
				if(uploadBlock.uploadInfo.getRealUploadSize() < uploadBlock.uploadInfo.getTotleBytes()){
					httpUpload.buildRequests();
				}else{
					httpUpload.onFinish();
				}
			}
		}
	}
	
	/**
	 * Ties one request to the byte count read for it, which UploadHandler adds to progress when
	 * the block completes.
	 */
	static class UploadBlock{
		NetworkRequest request;
		UploadInfo uploadInfo;
		int size;
	}

}
