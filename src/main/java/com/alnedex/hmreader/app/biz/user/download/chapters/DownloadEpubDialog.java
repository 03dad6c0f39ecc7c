/*
 * Dialog that either downloads a whole EPUB at once or, when no download info was given, shows
 * price and balance and sends the user to BuyActivity first. Both paths end in startDownload,
 * which creates an EpubDownloadPresenter and receives its callbacks through View2. onFinished
 * hands the book to the reading page behind the dialog and closes the dialog. onError re-enables
 * the button for another try. All data fields are set only in newInstance.
 */
package com.alnedex.hmreader.app.biz.user.download.chapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.biz.book.reading.ui.BookReadFragment;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.user.bean.BuyBookInfo;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.EpubChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.manager.EpubDownloadPresenter;
import com.alnedex.hmreader.app.biz.user.download.model.EpubDownloadInfo;
import com.alnedex.hmreader.app.biz.user.options.PayOptions;
import com.alnedex.hmreader.app.biz.user.pay.ui.BuyActivity;

/**
 * 下载EPUB整书的对话框
 * 1.已有全本地址(已购买或免费):直接下载全本
 * 2.没有全本地址:显示价格和余额，在购买页买下后下载全本
 */
public class DownloadEpubDialog extends BaseDialogFragment implements EpubDownloadPresenter.View2 {

	/**
	 * Set only by newInstance, not through fragment arguments.
	 */
	private Book book;
	private VipStatus vipStatus;
	private BalanceInfo balanceInfo;
	private DiscountInfo discountInfo;
	private EpubDownloadInfo downloadInfo;
	private EpubChargeInfo chargeInfo;

	private Button downloadButton;
	private EpubDownloadPresenter downloadPresenter;

	/**
	 * The options and the source tag are taken as EpubPurchaseFlow hands them on; nothing here
	 * reads them.
	 */
	public static DownloadEpubDialog newInstance(Book book, VipStatus vipStatus, BalanceInfo balanceInfo,
												 DiscountInfo discountInfo, EpubDownloadInfo downloadInfo,
												 EpubChargeInfo chargeInfo, PayOptions options, String fromPage) {
		DownloadEpubDialog dialog = new DownloadEpubDialog();
		dialog.book = book;
		dialog.vipStatus = vipStatus;
		dialog.balanceInfo = balanceInfo;
		dialog.discountInfo = discountInfo;
		dialog.downloadInfo = downloadInfo;
		dialog.chargeInfo = chargeInfo;
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_download_epub, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		((TextView) view.findViewById(R.id.title)).setText(book.getName());
		TextView priceText = (TextView) view.findViewById(R.id.price);
		TextView balanceText = (TextView) view.findViewById(R.id.balance);
		downloadButton = (Button) view.findViewById(R.id.btn_download);
		view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		// Whether downloadInfo is present picks both the labels shown here and the button action
		// below.
		if (downloadInfo != null) {
			priceText.setVisibility(View.GONE);
			balanceText.setVisibility(View.GONE);
			downloadButton.setText(R.string.download_book);
		} else {
			// In buy mode, chargeInfo and chargeInfo.book must be non-null. The balance shown is
			// balanceInfo.balance alone, or 0 without balanceInfo.
			priceText.setText(getString(R.string.pay_price_value, (float) chargeInfo.book.selectPrice()));
			balanceText.setText(getString(R.string.pay_now_balance, (float) (balanceInfo == null ? 0 : balanceInfo.balance)));
			downloadButton.setText(R.string.buy);
		}
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadInfo != null) {
					startDownload();
				} else {
					buyBook();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Detaches so download callbacks stop reaching a dialog that is no longer attached.
		// Nulling the field keeps a later onDetach from detaching twice.
		if (downloadPresenter != null) {
			downloadPresenter.detachView();
			downloadPresenter = null;
		}
	}

	/**
	 * 在购买页买下整本，购买成功后下载全本
	 */
	private void buyBook() {
		// Builds the purchase from the values passed at creation. BuyActivity prices the book from
		// the EPUB charge info when its book is set.
		BuyBookInfo buyBookInfo = new BuyBookInfo();
		buyBookInfo.setBook(book)
				.setBalance(balanceInfo)
				.setVipStatus(vipStatus)
				.setVipDiscount(discountInfo)
				.setEPubChargeInfo(chargeInfo);
		BuyActivity.buyBook((HMBaseActivity) getActivity(), buyBookInfo, getLogBundle(), new ResultHandler() {
			@Override
			public void handleResult(int resultCode, Intent data) {
				// Only RESULT_OK starts the download. A cancel leaves the dialog as it was.
				if (resultCode == Activity.RESULT_OK) {
					startDownload();
				}
			}
		});
	}

	private void startDownload() {
		// Disabled so repeated taps cannot start another presenter while a download runs.
		downloadButton.setEnabled(false);
		downloadButton.setText(R.string.downloading);
		// A new presenter for each attempt.
		downloadPresenter = new EpubDownloadPresenter(book, 1);
		downloadPresenter.attachView(this);
		downloadPresenter.startDownload();
	}

	/**
	 * No separate start or progress display; the button already reads "downloading".
	 */
	@Override
	public void onStart(EpubDownloadPresenter presenter) {
	}

	@Override
	public void onProgress(EpubDownloadPresenter presenter, float progress) {
	}

	@Override
	public void onFinished(EpubDownloadPresenter presenter, boolean allDownload) {
		// The allDownload flag is not read.
		showToastRes(R.string.notification_download_complete);
		// The reading page that opened the dialog prepares the book again, now from the downloaded file.
		Fragment page = getActivity() == null ? null : getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (page instanceof BookReadFragment) {
			((BookReadFragment) page).getReadModel().changeBook(book);
		}
		dismissAllowingStateLoss();
	}

	@Override
	public void onError(EpubDownloadPresenter presenter) {
		showToastRes(R.string.notification_download_failed);
		// Re-enables the button for another tap and restores the download label.
		downloadButton.setEnabled(true);
		downloadButton.setText(R.string.download_book);
	}
}
