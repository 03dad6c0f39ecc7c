/*
 * Shows a dialog that lets the user pick a range of chapters (or the whole book), pays for it if
 * needed and then starts and tracks the download. The factory methods fill the fields directly,
 * and onViewCreated builds the views, the scope list and the start-chapter label from them. A
 * download tap is routed by getPayState: download at once (1), order first through
 * OrderChapterPresenter and download on success (2), or recharge (3). Returning from recharge or
 * VIP reloads prices through BuyBookInfoUpdater, whose callbacks overwrite the shared price,
 * balance and scope fields. The DownloadListener2 callbacks then drive the progress bar and close
 * the dialog.
 */
package com.alnedex.hmreader.app.biz.user.download.chapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.lab.handler.Dispatch;
import com.iflytek.lab.util.CommonUtils;
import com.iflytek.lab.util.DateTimeUtil;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.NumberUtils;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.base.BaseDialogFragment;
import com.alnedex.hmreader.app.base.HMBaseActivity;
import com.alnedex.hmreader.app.base.HMBaseFragment;
import com.alnedex.hmreader.app.base.ResultHandler;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.User;
import com.alnedex.hmreader.app.biz.ModuleRegistry;
import com.alnedex.hmreader.app.biz.book.domain.DiscountInfo;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.shelf.BookShelfModules;
import com.alnedex.hmreader.app.biz.user.DiscountManager;
import com.alnedex.hmreader.app.biz.user.IUserModule;
import com.alnedex.hmreader.app.biz.user.UserHelper;
import com.alnedex.hmreader.app.biz.user.listener.UserActionListener;
import com.alnedex.hmreader.app.biz.user.bean.BookChapterScope;
import com.alnedex.hmreader.app.biz.user.domain.BalanceInfo;
import com.alnedex.hmreader.app.biz.user.domain.ChaptersChargeInfo;
import com.alnedex.hmreader.app.biz.user.domain.DownloadTask2;
import com.alnedex.hmreader.app.biz.user.domain.VipStatus;
import com.alnedex.hmreader.app.biz.user.download.manager.DownloadListener2;
import com.alnedex.hmreader.app.biz.user.download.manager.HMDownloadManager;
import com.alnedex.hmreader.app.biz.user.download.manager.OrderChapterPresenter;
import com.alnedex.hmreader.app.biz.user.pay.purchase.BatchDiscountCalculator;
import com.alnedex.hmreader.app.biz.user.pay.purchase2.BuyBookInfoUpdater;
import com.alnedex.hmreader.app.biz.user.pay.purchase2.ChapterPurchaser;
import com.alnedex.hmreader.app.biz.user.vip.VipBookHelper;
import com.alnedex.hmreader.app.biz.user.vip.listener.PayResultListener;
import com.alnedex.hmreader.common.util.AnalyticsEvents;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.functions.Consumer;

import java.math.BigDecimal;
import java.util.List;

/**
 * 下载章节或整书的Fragment
 * 1.按章节:下载自 第startIndex章
 * 2.按整书:下载自 第1章
 */
public class DownloadChaptersFragment extends BaseDialogFragment implements DownloadListener2 {

	/**
	 * The book being downloaded; its charge mode decides whether pricing comes from the selected
	 * scope or from chargeInfo throughout the class.
	 */
	private Book book;
	/**
	 * First chapter to download, shown in the start label and passed to ordering; per-book books
	 * override it with 1 in downloadFrom.
	 */
	private int startIndex;
	/**
	 * VIP status used for price tips and the adapter; replaced by showVip after a reload.
	 */
	private VipStatus vipStatus;
	/**
	 * Balance compared against the payable price in getPayState; replaced by showBalance after a
	 * reload.
	 */
	private BalanceInfo balanceInfo;
	/**
	 * Whole-book price info, set only by newInstanceWithChargeInfo or showChaptersCharge; it
	 * prices books charged by book.
	 */
	private ChaptersChargeInfo chargeInfo;
	private DiscountInfo discountInfo;
	/**
	 * Position in scopes of the selected range, kept in step with currentScope by selectChapter.
	 */
	private int currentIndex = 0;
	/**
	 * Selectable chapter ranges, each with its own price info; newInstanceWithChargeInfo leaves
	 * this null.
	 */
	private List<BookChapterScope> scopes;
	/**
	 * Selected range whose mPriceInfo and mChapterCount price and size a per-chapter or free
	 * download.
	 */
	private BookChapterScope currentScope;
	/**
	 * Source page name passed along to the VIP and recharge flows.
	 */
	private String fromPage;

	private View closeButton;
	private TextView downloadFromText;
	private RecyclerView recyclerView;
	private TextView chapterCountText;
	private TextView priceText;
	private TextView priceNameText;
	private TextView discountPriceText;
	private View balanceLabel;
	private TextView balanceText;
	private Button downloadButton;
	private View priceLayout;
	private ProgressBar progressBar;
	private TextView startVipText;
	private TextView vipRemindText;
	private LinearLayout startVipLayout;
	private View dottedLine;
	private View dottedLine2;
	private ViewGroup voucherDeductionLayout;
	private TextView voucherDeductionText;
	private TextView noEnoughBalanceText;
	private TextView needPayText;
	private ViewGroup needPayLayout;
	private LinearLayout currentBalanceLayout;
	/**
	 * Task currently being watched; replaced in startDownloadTask and unhooked in onDismiss.
	 */
	private DownloadTask2 downloadTask;
	private BatchDownloadAdapter chapterAdapter;
	private RecyclerView.ItemDecoration itemDecoration;
	/**
	 * Ordering presenter, created lazily by setErrorViewListener and dropped in onDetach.
	 */
	private OrderChapterPresenter downloadPresenter;
	/**
	 * Reload presenter, created lazily by initPayPresenter and dropped in onDetach.
	 */
	private BuyBookInfoUpdater payPresenter;
	/**
	 * Caller hook told about completion in onTaskChunkProgress.
	 */
	private UserActionListener chapterCallback;
	private View titleView;
	// 1:空闲 2:支付中 3:下载中
	private int downloadState = 1;
	/**
	 * Set true by state and progress callbacks and false by completion and finish callbacks.
	 */
	private boolean downloading = false;
	/**
	 * Set when returning from recharge so the reload can continue straight into payment; cleared
	 * on return from VIP, which never auto-pays.
	 */
	private boolean pendingDownload = false;

	/**
	 * 批量下载自 按章收费的章节(或默认为按章收费的书)
	 * @param startIndex 批量下载的起始章
	 * @param fromPage 来源页
	 * @return DownloadChaptersFragment
	 */
	public static final DownloadChaptersFragment newInstance(ChapterPurchaser payParams, int startIndex, String fromPage) {
		// Per-chapter entry: takes the scope list and the preselected scope index from the
		// purchaser.
		DownloadChaptersFragment fragment = new DownloadChaptersFragment();
		fragment.book = payParams.book;
		fragment.startIndex = startIndex;
		fragment.balanceInfo = payParams.balanceInfo;
		fragment.vipStatus = payParams.vipStatus;
		fragment.discountInfo = payParams.discountInfo;
		fragment.scopes = payParams.chapterScopes;
		fragment.currentIndex = payParams.selectedScopeIndex;
		fragment.chapterCallback = payParams.callback;
		fragment.fromPage = fromPage;
		return fragment;
	}

	/**
	 * 批量下载自 按书收费的图书
	 * @param startIndex 批量下载的起始章
	 * @param fromPage 来源页
	 * @return DownloadChaptersFragment
	 */
	public static final DownloadChaptersFragment newInstanceWithChargeInfo(ChapterPurchaser payParams, int startIndex, String fromPage) {
		// Per-book entry: takes chargeInfo instead of scopes, so the chapter list stays hidden.
		DownloadChaptersFragment fragment = new DownloadChaptersFragment();
		fragment.book = payParams.book;
		fragment.startIndex = startIndex;
		fragment.balanceInfo = payParams.balanceInfo;
		fragment.vipStatus = payParams.vipStatus;
		fragment.discountInfo = payParams.discountInfo;
		fragment.chargeInfo = payParams.chargeInfo;
		fragment.chapterCallback = payParams.callback;
		fragment.fromPage = fromPage;
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_text_download, null);
	}

	/**
	 * Order matters: views must be bound before setupChapterList and showDownloadFrom touch them.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		getArguments();
		initViews(view);
		setupChapterList();
		showDownloadFrom();
	}

	/**
	 * Detaching the presenters and clearing the fields means any later use builds new ones bound
	 * to a live fragment.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (downloadPresenter != null) {
			downloadPresenter.detachView();
			downloadPresenter = null;
		}
		if (payPresenter != null) {
			payPresenter.detachView();
			payPresenter = null;
		}
	}

	/**
	 * Returns the existing ordering presenter or creates one whose callbacks move the state
	 * machine: success sets downloading (3) and starts the download, failure returns to idle (1)
	 * and shows a toast. The int passed to updateDownloadButton is only used in its log line.
	 */
	private OrderChapterPresenter setErrorViewListener() {
		if (downloadPresenter != null) {
			return downloadPresenter;
		}
		downloadPresenter = new OrderChapterPresenter();
		downloadPresenter.attachView(new OrderChapterPresenter.View2() {
			@Override
			public void onOrderSuccess() {
				downloadState = 3;
				// Books charged by book are priced by chargeInfo; the others use the selected
				// scope.
				if (!book.isFree() && !book.isChargeByChapter()) {
					updateDownloadButton(chargeInfo, 6);
				} else {
					updateDownloadButton(currentScope.mPriceInfo, 5);
				}
				downloadWithNetworkCheck();
			}

			@Override
			public void onOrderFailed() {
				downloadState = 1;
				if (!book.isFree() && !book.isChargeByChapter()) {
					updateDownloadButton(chargeInfo, 8);
				} else {
					updateDownloadButton(currentScope.mPriceInfo, 7);
				}
				showToast("购买失败");
			}
		});
		return downloadPresenter;
	}

	/**
	 * Binds every view and wires the close, download and VIP taps; the title tap opens debug price
	 * info only in debug builds.
	 */
	private void initViews(View view) {
		downloadFromText = (TextView) view.findViewById(R.id.download_from);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		chapterCountText = (TextView) view.findViewById(R.id.pay_chapters_count);
		priceText = (TextView) view.findViewById(R.id.price);
		priceNameText = (TextView) view.findViewById(R.id.price_name);
		discountPriceText = (TextView) view.findViewById(R.id.discount_price);
		balanceLabel = view.findViewById(R.id.balance_label);
		balanceText = (TextView) view.findViewById(R.id.balance);
		downloadButton = (Button) view.findViewById(R.id.btn_download);
		priceLayout = view.findViewById(R.id.price_layout);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		startVipLayout = (LinearLayout) view.findViewById(R.id.start_vip_layout);
		startVipText = (TextView) view.findViewById(R.id.start_vip_text);
		vipRemindText = (TextView) view.findViewById(R.id.vip_remind_text);
		dottedLine = view.findViewById(R.id.dotted_line);
		dottedLine2 = view.findViewById(R.id.dotted_line_2);
		voucherDeductionLayout = (ViewGroup) view.findViewById(R.id.layout_voucher_deduction);
		voucherDeductionText = (TextView) view.findViewById(R.id.voucher_deduction_tv);
		noEnoughBalanceText = (TextView) view.findViewById(R.id.no_enough_balance_tv);
		needPayText = (TextView) view.findViewById(R.id.need_pay_tv);
		needPayLayout = (ViewGroup) view.findViewById(R.id.layout_need_pay);
		currentBalanceLayout = (LinearLayout) view.findViewById(R.id.layout_current_balance);
		closeButton = view.findViewById(R.id.btn_close);
		titleView = view.findViewById(R.id.title);

		if (IflyHelper.isDebug()) {
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PriceTipHelper.showDebugInfo(getContext(), titleView, book, chargeInfo, vipStatus, balanceInfo, null, discountInfo, scopes, currentScope);
				}
			});
		}

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		downloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onDownloadClick();
			}
		});
		startVipLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openVip();
			}
		});
	}

	/**
	 * User id and login state are captured before opening VIP so the result callback can tell
	 * whether the account changed.
	 */
	private void openVip() {
		final IUserModule userModule = ModuleRegistry.getUserModule();
		final String userId = userModule.getUserId();
		final boolean isLogin = userModule.isLogin();
		ModuleRegistry.getUserModule().openVIP((HMBaseActivity) getContext(), new PayResultListener() {
			@Override
			public void onPayResult(int resultCode) {
				// Only a changed user triggers a price reload; pendingDownload is cleared so the
				// reload just refreshes the dialog.
				if (PriceTipHelper.isUserChanged(resultCode, isLogin, userId)) {
					pendingDownload = false;
					initPayPresenter();
					payPresenter.load();
				}
			}
		}, fromPage, getLogBundle());
	}

	/**
	 * Builds the reload presenter once, from a copy of the current scopes so the presenter's list
	 * is a different object from this.scopes. Its data callbacks overwrite the fragment's fields,
	 * and state 3 then rebuilds the list and price views from them.
	 */
	private void initPayPresenter() {
		if (payPresenter == null) {
			List<BookChapterScope> scopes = ListUtils.isNotEmpty(this.scopes) ? BookChapterScope.copy(this.scopes, false) : null;
			payPresenter = new BuyBookInfoUpdater(book, discountInfo, scopes, startIndex, true);
			payPresenter.attachView(new BuyBookInfoUpdater.BuyChapterViewAdapter() {
				@Override
				public void showState(int state) {
					switch (state) {
						// State 1 shows loading, 2 shows the error view, 3 shows content.
						case 1: {
							setStateView(HMBaseFragment.STATE_LOADING);
							break;
						}
						case 2: {
							setStateView(HMBaseFragment.STATE_ERROR);
							break;
						}
						case 3: {
							setStateView(HMBaseFragment.STATE_CONTENT);
							// Rebuilds the list so the adapter picks up the refreshed scopes,
							// discount and VIP status.
							setupChapterList();
							int payState = 1;
							if (book.isChargeByBook()) {
								payState = getPayState(chargeInfo);
							} else if (book.isChargeByChapter() && ListUtils.isNotEmpty(DownloadChaptersFragment.this.scopes)) {
								// Reselects the same index so currentScope points at the refreshed
								// price info before pricing it.
								selectChapter(currentIndex, DownloadChaptersFragment.this.scopes.get(currentIndex));
								payState = getPayState(currentScope.mPriceInfo);
							}

							// Only after a recharge (pendingDownload) and only when the balance
							// now covers the price does payment start without another tap.
							if (pendingDownload && payState == 2) {
								startDownload();
							}
							break;
						}
						default:
							break;
					}
				}

				@Override
				public void showVip(VipStatus vipStatus) {
					DownloadChaptersFragment.this.vipStatus = vipStatus;
				}

				@Override
				public void showDiscountInfo(DiscountInfo discountInfo) {
					DownloadChaptersFragment.this.discountInfo = discountInfo;
				}

				@Override
				public void showBalance(BalanceInfo balanceInfo) {
					DownloadChaptersFragment.this.balanceInfo = balanceInfo;
				}

				@Override
				public void showChaptersCharge(ChaptersChargeInfo chargeInfo) {
					DownloadChaptersFragment.this.chargeInfo = chargeInfo;
				}

				@Override
				public void showScopes(List<BookChapterScope> scopes) {
					// New prices are merged into the existing scope objects so currentScope and
					// the adapter keep their references; if either list is empty nothing is merged
					// and only an error is logged.
					if (ListUtils.isNotEmpty(DownloadChaptersFragment.this.scopes) && ListUtils.isNotEmpty(scopes)) {
						BookChapterScope.mergePriceInfo(DownloadChaptersFragment.this.scopes, scopes);
					} else {
						if (ListUtils.isEmpty(DownloadChaptersFragment.this.scopes)) {
							Logging.e("DownloadChaptersFragment", "mScopes为空");
						}

						if (ListUtils.isEmpty(scopes)) {
							Logging.e("DownloadChaptersFragment", "scopsInfo为空");
						}
					}
				}
			});
		}
	}

	/**
	 * Example: payable 8, voucher 3, balance 4 gives 7 < 8, so state 3 sends the user to recharge
	 * instead of ordering.
	 */
	private void onDownloadClick() {
		// Free books with a chapter list and per-chapter books are priced by the selected scope,
		// per-book books by chargeInfo. With no scope selected the tap does nothing.
		if ((book.isFree() && !book.isChargeByBook()) || book.isChargeByChapter()) {
			if (currentScope == null) {
				return;
			}
			int payState = getPayState(currentScope.mPriceInfo);
			if (payState == 1) {
				downloadWithNetworkCheck();
			} else if (payState == 2) {
				startDownload();
			} else {
				recharge2();
			}
		} else {
			int payState = getPayState(chargeInfo);
			if (payState == 1) {
				downloadWithNetworkCheck();
			} else if (payState == 2) {
				startDownload();
			} else {
				recharge2();
			}
		}
	}

	/**
	 * Per-book books hide the range list and price from chargeInfo; otherwise the list is rebuilt
	 * and the current index reselected. The layout variant is detected by the type of
	 * needPayLayout: a LinearLayout means a horizontal strip, anything else a two-column grid.
	 */
	private void setupChapterList() {
		if (book.isChargeByBook()) {
			recyclerView.setVisibility(View.GONE);
			dottedLine.setVisibility(View.GONE);
			if (book.isFree()) {
				hideChargeViews();
			} else {
				showChargeViews();
			}
			updateDownloadButton(chargeInfo, 1);
		} else {
			dottedLine.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			chapterAdapter = new BatchDownloadAdapter(getContext(), book, scopes, currentIndex, discountInfo, vipStatus);
			if (needPayLayout instanceof LinearLayout) {
				recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
				// The old decoration is removed first because this method runs again on every
				// reload and offsets would otherwise stack.
				if (itemDecoration != null) {
					recyclerView.removeItemDecoration(itemDecoration);
				}
				// Each item gets 17.67dp to its right, widened to 20.33dp on the last item, and
				// the first item gets 20.33dp on its left, so the strip has matching outer
				// margins.
				itemDecoration = new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
						int position = parent.getChildAdapterPosition(view);
						outRect.right = CommonUtils.dp2px(getContext(), 17.67f);
						if (position == state.getItemCount() - 1) {
							outRect.right = CommonUtils.dp2px(getContext(), 20.33f);
						}
						if (position == 0) {
							outRect.left = CommonUtils.dp2px(getContext(), 20.33f);
						}
					}
				};
				recyclerView.addItemDecoration(itemDecoration);
			} else {
				GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
				recyclerView.setLayoutManager(manager);
				if (itemDecoration != null) {
					recyclerView.removeItemDecoration(itemDecoration);
				}
				// Odd positions are the right column and even ones the left; the outer edge gets
				// 20.33dp and the inner edge half of it.
				itemDecoration = new RecyclerView.ItemDecoration() {
					@Override
					public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
						super.getItemOffsets(outRect, view, parent, state);
						int position = parent.getChildAdapterPosition(view);
						int rows;
						if (position % 2 != 0) { //右列
							outRect.right = CommonUtils.dp2px(getContext(), 20.33f);
							outRect.left = CommonUtils.dp2px(getContext(), 20.33f / 2);
						} else {//左列
							outRect.left = CommonUtils.dp2px(getContext(), 20.33f);
							outRect.right = CommonUtils.dp2px(getContext(), 20.33f / 2);
						}
						// Example with 5 items: rows is 3; position 3 becomes 4, row 2, so it gets
						// a 17.67dp bottom gap, while position 4 becomes 5, row 3, the last row,
						// and gets none.
						rows = (int) Math.ceil(state.getItemCount() / 2.0f);
						//不是最后一行时设置底部间距
						position ++;
						int thisRow = (int) Math.ceil(position / 2.0f);
						if (thisRow != rows) {
							outRect.bottom = CommonUtils.dp2px(getContext(), 17.67f);
						}
					}
				};
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(chapterAdapter);
			// A tap changes the range only while idle (state 1), only for a different position,
			// and only if that range isn't already downloaded.
			recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {
				@Override
				public void onItemClick(RecyclerView.ViewHolder holder) {
					int position = holder.getAdapterPosition();
					if (downloadState == 1 && position != currentIndex) {
						BookChapterScope scope = chapterAdapter.getItem(position);
						if (!scope.mIsDownloaded) {
							AnalyticsEvents.wordsDownloadRange(book.getBookId(), "1", String.valueOf(position));
							selectChapter(position, scope);
						}
					}
				}
			});
			// Selecting here sets currentScope, which the price views and download tap depend on.
			selectChapter(currentIndex, chapterAdapter.getItem(currentIndex));
		}
		PriceTipHelper.updatePriceTips(getContext(), book, startVipLayout, vipRemindText, startVipText, vipStatus);
	}

	/**
	 * currentScope must be set before showChargeViews, which reads its price info for per-chapter
	 * and free books.
	 */
	private void selectChapter(int index, BookChapterScope scope) {
		currentScope = scope;
		currentIndex = index;
		chapterAdapter.setSelectedPosition(index);
		if (book.isFree()) {
			hideChargeViews();
		} else {
			showChargeViews();
		}
		updateDownloadButton(currentScope.mPriceInfo, 2);
	}

	private void hideNeedPay() {
		needPayLayout.setVisibility(View.GONE);
		dottedLine2.setVisibility(View.GONE);
	}

	/**
	 * Hides every price and balance view and adds vertical padding to the start label so the free
	 * layout isn't cramped.
	 */
	private void hideChargeViews() {
		chapterCountText.setVisibility(View.GONE);
		priceLayout.setVisibility(View.GONE);
		currentBalanceLayout.setVisibility(View.GONE);
		balanceLabel.setVisibility(View.GONE);
		balanceText.setVisibility(View.GONE);
		dottedLine.setVisibility(View.GONE);
		downloadFromText.setPadding(0, CommonUtils.dp2px(getContext(), 7), 0, CommonUtils.dp2px(getContext(), 7));
		noEnoughBalanceText.setVisibility(View.GONE);
		voucherDeductionLayout.setVisibility(View.GONE);
		hideNeedPay();
	}

	/**
	 * Chooses the price source by charge mode; a null price shows zero count and zero prices as
	 * placeholders instead of calling the price helpers.
	 */
	private void showChargeViews() {
		priceLayout.setVisibility(View.VISIBLE);
		currentBalanceLayout.setVisibility(View.VISIBLE);
		balanceLabel.setVisibility(View.VISIBLE);
		balanceText.setVisibility(View.VISIBLE);
		dottedLine2.setVisibility(View.VISIBLE);

		ChaptersChargeInfo payInfo;
		if (book.isFree() || book.isChargeByChapter()) {
			dottedLine.setVisibility(View.VISIBLE);
			payInfo = currentScope.mPriceInfo;
		} else { //整本书计费
			dottedLine.setVisibility(View.GONE);
			payInfo = chargeInfo;
		}
		if (payInfo == null) {
			chapterCountText.setVisibility(View.VISIBLE);
			chapterCountText.setText(getString(R.string.batch_order_chapter_count, 0));
			priceText.setText(getString(R.string.pay_price_value, 0f));
			priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
			needPayText.setVisibility(View.VISIBLE);
			needPayText.setText(getString(R.string.pay_price_value, 0f));
			voucherDeductionLayout.setVisibility(View.GONE);
			discountPriceText.setVisibility(View.GONE);
			noEnoughBalanceText.setVisibility(View.GONE);
		} else {
			showPrice(payInfo);
			showNeedPay(payInfo);
			showVoucherDeduction(payInfo);
		}
		checkBalance(payInfo);
	}

	/**
	 * vouDeduct is parsed as a float; unparseable text counts as 0 and hides the row.
	 */
	private void showVoucherDeduction(ChaptersChargeInfo payInfo) {
		float voucherDeduction = NumberUtils.parseFloat(payInfo.vouDeduct, 0f);
		if (getPayablePrice(payInfo) == 0f || voucherDeduction == 0f) { // 实际支付价格或代金券减免为0时,隐藏代金券减免
			voucherDeductionLayout.setVisibility(View.GONE);
			return;
		}
		voucherDeductionLayout.setVisibility(View.VISIBLE);
		voucherDeductionText.setText(getString(R.string.voucher_deduction_price, voucherDeduction, getString(R.string.pay_currency_name)));
	}

	/**
	 * Uses the promotion price only when it parses and is below the list price. Example:
	 * totalPrice "10" with promotion "8" gives 8; promotion "12" or unparseable (-1) gives 10.
	 */
	private float getPayablePrice(ChaptersChargeInfo payChapters) {
		if (payChapters == null) {
			return 0f;
		}
		float totalChapterPrice = NumberUtils.parseFloat(payChapters.totalPrice, 0f);
		float totalPromotionPrice = NumberUtils.parseFloat(payChapters.totalPromotionPrice, -1f);
		float payablePrice = totalPromotionPrice < 0 || totalPromotionPrice >= totalChapterPrice ? totalChapterPrice : totalPromotionPrice;
		return payablePrice;
	}

	/**
	 * Example: payable 8 with vouDeduct "3" shows 5.
	 */
	private void showNeedPay(ChaptersChargeInfo payChapters) {
		needPayLayout.setVisibility(View.VISIBLE);
		needPayText.setVisibility(View.VISIBLE);
		float voucherDeduction = NumberUtils.parseFloat(payChapters.vouDeduct, 0f); // 代金券减免
		float payablePrice = getPayablePrice(payChapters);
		float needPay = payablePrice - voucherDeduction;
		needPayText.setText(getString(R.string.pay_price_value, needPay));
	}

	/**
	 * Shows the balance line from the user's stored balance string and flags "not enough" when
	 * voucher deduction plus cash is below the payable price. This uses the user object's balance,
	 * while getPayState uses balanceInfo, so the two can disagree until a reload.
	 */
	private void checkBalance(ChaptersChargeInfo payChapters) {
		float payablePrice;
		if (book.isFree()) {
			throw new IllegalStateException("调用方式错误");
		}
		payablePrice = getPayablePrice(payChapters);
		float voucherBalance = 0f;
		if (payChapters != null) {
			voucherBalance = NumberUtils.parseFloat(payChapters.vouDeduct, 0f);
		}
		User user = ModuleRegistry.getUserModule().getUser();
		float cashBalance = 0;
		// The balance text is only updated when the user has a non-blank balance; otherwise cash
		// stays 0 for the comparison.
		if (user != null && !StringUtils.isBlank(user.getBalance())) {
			cashBalance = NumberUtils.parseFloat(user.getBalance(), 0f);
			int notUseVoucherBalance = user.getVouBalance();

			if (hasVoucherBalance(notUseVoucherBalance)) {
				String text = getString(R.string.pay_now_balance_voucher, cashBalance, notUseVoucherBalance);
				balanceText.setText(text);
			} else {
				String text = getString(R.string.pay_now_balance, cashBalance);
				balanceText.setText(text);
			}
		}

		if (voucherBalance + cashBalance >= payablePrice) {
			noEnoughBalanceText.setVisibility(View.GONE);
		} else {
			showBalanceNotEnough();
		}
	}

	private boolean hasVoucherBalance(int notUseVoucherBalance) {
		return notUseVoucherBalance >= 0;
	}

	private void showBalanceNotEnough() {
		noEnoughBalanceText.setVisibility(View.VISIBLE);
		noEnoughBalanceText.setText(getString(R.string.balance_not_enough));
	}

	/**
	 * 显示待支付章节或整书的价格
	 */
	private void showPrice(ChaptersChargeInfo payInfo) {
		if (book.isFree()) {
			throw new IllegalStateException("调用方式错误");
		}

		int chapterCount = payInfo.chargeChapters;
		float totalChapterPrice = NumberUtils.parseFloat(payInfo.totalPrice, 0f);
		float totalPromotionPrice = NumberUtils.parseFloat(payInfo.totalPromotionPrice, -1f);
		if (book.isChargeByChapter()) {
			chapterCountText.setVisibility(View.VISIBLE);
			chapterCountText.setText(getString(R.string.batch_order_chapter_count, chapterCount));
		} else if (book.isChargeByBook()) {
			chapterCountText.setVisibility(View.GONE);
			priceNameText.setText(R.string.book_price_label);
		}
		priceText.setText(getString(R.string.pay_price_value, totalChapterPrice));

		if (totalPromotionPrice != -1f && totalChapterPrice != totalPromotionPrice) {
			discountPriceText.setVisibility(View.VISIBLE);
			priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
			discountPriceText.setText(getString(R.string.pay_price_value, totalPromotionPrice));
		} else {
			discountPriceText.setVisibility(View.GONE);
			priceText.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		}

		if (book.isChargeByChapter()) { // 按章节计费
			float rate = new BatchDiscountCalculator().getDiscountRate(chapterCount);
			BigDecimal bookPrice = NumberUtils.parseBigDecimal(book.price, BigDecimal.ZERO);
			BigDecimal promotionPrice = NumberUtils.parseBigDecimal(book.promotionPrice, null);
			DiscountInfo discountInfo = DiscountManager.getInstance().getDiscountInfo();
			BigDecimal userDiscount = VipBookHelper.parseDiscount(discountInfo);
			if (ModuleRegistry.getUserModule().isVIP() && (Book.isFreeForVIP(book) || Book.isDiscountForVIP(book))
					&& userDiscount.compareTo(BigDecimal.ZERO) > 0 && userDiscount.compareTo(BigDecimal.ONE) < 0
					&& (VipBookHelper.isBelowThreshold(bookPrice, userDiscount, promotionPrice) || promotionPrice.compareTo(BigDecimal.ZERO) == 0)) {

				// VIP折扣价格
				float vipDiscountPrice = rate * Float.valueOf(discountInfo.discount);
			}
		} else if (book.isChargeByBook()) { // 按书计费
		}
	}

	/**
	 * Returns 1 (download without paying), 2 (enough funds, pay then download) or 3 (recharge).
	 * Free books and missing price info always give 1, and a covered price of 0 or less also gives
	 * 1.
	 */
	private int getPayState(ChaptersChargeInfo payInfo) {
		int payState = 1;
		if (book.isFree() || payInfo == null) { // 免费的书籍或价格信息为空
			payState = 1;
		} else { // 收费书
			float payablePrice = getPayablePrice(payInfo);
			float voucherDeduction = NumberUtils.parseFloat(payInfo.vouDeduct, 0f); // 代金券减免
			float cashBalance = balanceInfo.balance;

			if (voucherDeduction + cashBalance < payablePrice) { // 现金 + 代金券 < 实际支付金额 -> 充值
				payState = 3;
			} else {
				// 支付金额<=0时无需付费，直接下载
				if (payablePrice <= 0.0f) {
					payState = 1;
				} else {
					payState = 2;
				}
			}
		}
		return payState;
	}

	/**
	 * Only idle, paying or downloading are handled. While paying or downloading the button is
	 * disabled and only the background differs; when idle its label follows getPayState and the
	 * charge mode. The state argument is used only for logging.
	 */
	private void updateDownloadButton(final ChaptersChargeInfo payInfo, int state) {
		if (downloadState != 1 && downloadState != 2 && downloadState != 3) {
			Logging.d("DownloadChaptersFragment", "showDownloadButtonState returned: " + state);
			return;
		}

		if (downloadState == 2 || downloadState == 3) {
			downloadButton.setEnabled(false);
			//支付中与下载中使用不同的背景
			if (downloadState == 2) {
				downloadButton.setBackgroundResource(R.drawable.btn_theme_solid_round_normal);
			} else {
				downloadButton.setBackgroundResource(R.drawable.download_text_solid_round_selector);
			}
			Logging.d("DownloadChaptersFragment", "setBackgroundResource A->" + state);
			downloadButton.setText(R.string.paying);
		} else {
			downloadButton.setEnabled(true);
			downloadButton.setBackgroundResource(R.drawable.download_text_solid_round_selector);
			Logging.d("DownloadChaptersFragment", "setBackgroundResource B->" + state);

			int payState = getPayState(payInfo);
			if (payState == 1) { // 已经支付或免费
				if (book.isChargeByBook()) {
					downloadButton.setText(R.string.download_book);
				} else {
					downloadButton.setText(R.string.download_text);
				}
			} else if (payState == 2) {
				// 金额充足
				if (book.isChargeByBook()) {
					downloadButton.setText(R.string.pay_then_download_book);
				} else {
					downloadButton.setText(R.string.pay_then_download);
				}
			} else {
				// 金额不足, 充值
				if (book.isChargeByBook()) {
					downloadButton.setText(R.string.recharge_then_pay_book);
				} else {
					downloadButton.setText(R.string.recharge_then_pay);
				}
			}
		}
	}

	/**
	 * Like openVip, but a changed user sets pendingDownload so the reload in showState can go on
	 * to pay automatically.
	 */
	private void recharge2() {
		final IUserModule userModule = ModuleRegistry.getUserModule();
		final String userId = userModule.getUserId();
		final boolean isLogin = userModule.isLogin();
		HMBaseActivity activity = (HMBaseActivity) getActivity();
		ResultHandler resultHandler = new ResultHandler() {
			@Override
			public void handleResult(int resultCode, Intent data) {
				if (PriceTipHelper.isUserChanged(resultCode, isLogin, userId)) {
					pendingDownload = true;
					initPayPresenter();
					payPresenter.load();
				}
			}
		};
		ModuleRegistry.getUserModule().recharge(activity, book, getLogBundle(), resultHandler);
	}

	/**
	 * Marks the state as paying and orders either the selected range (startIndex plus the scope's
	 * chapter count) or the whole book; success continues in setErrorViewListener's callback. A
	 * per-chapter or free book with no scope price, or a per-book book without chargeInfo, orders
	 * nothing.
	 */
	private void startDownload() {
		if (!isDetached()) {
			downloadState = 2;
			if (book.isChargeByChapter() || book.isFree()) { // 按章计费或整本都免费的书籍
				if (currentScope == null || currentScope.mPriceInfo == null) {
					return;
				}
				updateDownloadButton(currentScope.mPriceInfo, 3);
				OrderChapterPresenter orderChapterPresenter = setErrorViewListener();
				orderChapterPresenter.orderChapter(book, startIndex, currentScope.mChapterCount);
			} else { // 按书计费
				if (chargeInfo != null) {
					updateDownloadButton(chargeInfo, 4);
					OrderChapterPresenter orderChapterPresenter = setErrorViewListener();
					orderChapterPresenter.orderChapter(book, startIndex);
				}
			}
		}
	}

	/**
	 * Needs a context and a network connection; the chapter count comes from the selected scope
	 * for per-chapter or free books and from latestChapterCount otherwise.
	 */
	private void downloadWithNetworkCheck() {
		if (getContext() == null) {
			return;
		}
		if (!IflyHelper.isConnectNetwork(getContext())) {
			showToastRes(R.string.network_not_available);
			return;
		}
		int startIndex, chapterCount;
		startIndex = this.startIndex;
		// Same charge-mode test as onDownloadClick, so the count matches the range that was
		// priced.
		chapterCount = ((book.isFree() && !book.isChargeByBook()) || book.isChargeByChapter()) ? currentScope.mChapterCount : book.latestChapterCount;
		downloadFrom(startIndex, chapterCount);
	}

	/**
	 * Looks the book up on the shelf; only a visible shelf Book has its user data copied in before
	 * the read time is stamped, and a lookup error still stamps the time. The lookup runs
	 * asynchronously, so the download in downloadFrom doesn't wait for it.
	 */
	private void syncShelfBook() {
		BookShelfModules.getInstance().findBookById(book.getBookId())
				.subscribe(new Consumer<IBook>() {
					@Override
					public void accept(IBook shelfBook) throws Exception {
						if (shelfBook instanceof Book) {
							if (((Book) shelfBook).isVisibility()) {
								Book.copyUserData(((Book) shelfBook), book);
								updateLastReadTime();
							}
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						updateLastReadTime();
					}
				});
	}

	/**
	 * Saves the book with the server time as its last read time; the result and any error are
	 * ignored.
	 */
	private void updateLastReadTime() {
		book.setLastReadTime(DateTimeUtil.getServerTime());
		BookShelfModules.getInstance()
				.updateBook(book)
				.subscribe(RxUtils.doNothong(), RxUtils.noThrow());
	}

	/**
	 * Books charged by book always download in full from chapter 1, whatever range was passed.
	 */
	private void downloadFrom(int fromIndex, int count) {
		if (book.isChargeByBook()) {
			fromIndex = 1;
			count = book.latestChapterCount;
		}
		// 同步书架中的书籍信息后开始下载
		syncShelfBook();
		startDownloadTask(fromIndex, count);
	}

	/**
	 * The listener is removed from any previous task first so only the newest task updates this
	 * dialog.
	 */
	private void startDownloadTask(int fromIndex, int count) {
		Logging.d("DownloadChaptersFragment", "start chapter : " + fromIndex + ", count : " + count);
		if (downloadTask != null) {
			downloadTask.removeListener(this);
		}
		downloadTask = UserHelper.createDownloadTask(book, null, fromIndex, count);
		downloadTask.addListener(this);
		HMDownloadManager.getInstance().startDownload(downloadTask);
	}

	/**
	 * Unhooks the listener so a running download no longer touches a dismissed dialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (downloadTask != null) {
			downloadTask.removeListener(this);
		}
	}

	@Override
	public void onTaskStateChanged(DownloadTask2 task, int state) {
		downloading = true;
		if (downloadButton != null) {
			downloadButton.setEnabled(false);
		}
	}

	/**
	 * Example: 3 of 12 chapters gives 25%, shown in the label and as progress 25.
	 */
	@Override
	public void onTaskProgress(DownloadTask2 task, int total, int current, int percent) {
		downloading = true;
		if (isVisible()) {
			downloadButton.setEnabled(false);
			float percentage = current * 100f / total;
			downloadButton.setText(getString(R.string.chapters_downloading, percentage));
			progressBar.setProgress((int) percentage);
		}
	}

	/**
	 * Handled as completion: full progress, a toast and a close after one second if still visible.
	 * The caller is told the start index and then onCancel, and completion is recorded for
	 * analytics even if the dialog is hidden.
	 */
	@Override
	public void onTaskChunkProgress(DownloadTask2 task, int current, int total, int doneChunks) {
		downloading = false;
		if (isVisible()) {
			progressBar.setProgress(100);
			showToastRes(R.string.chapters_download_complete);
			downloadButton.setEnabled(false);
			downloadButton.setText(R.string.chapters_download_complete);
			Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
				@Override
				public void run() {
					if (isVisible()) {
						dismissAllowingStateLoss();
					}
				}
			}, 1000);
		}
		if (chapterCallback != null) {
			chapterCallback.onProgress(startIndex);
			chapterCallback.onCancel();
		}

		AnalyticsEvents.recordDownloadChapter(book.getBookId(), doneChunks, true);
	}

	/**
	 * Reports an error event and disables the button; with no network it also shows a toast and
	 * closes the dialog after one second.
	 */
	@Override
	public void onTaskFinished(DownloadTask2 task) {
		if (!isAdded()) {
			return;
		}
		downloading = false;
		ExceptionHandler.report("error.not.download", new Exception(getString(R.string.error_download_by_listener)));
		if (downloadButton != null) {
			downloadButton.setEnabled(false);
			if (!IflyHelper.isConnectNetwork(HMApp.getApp())) {
				showToastRes(R.string.network_not_available);
				Dispatch.getInstance().postDelayedByUIThread(new Runnable() {
					@Override
					public void run() {
						if (isVisible()) {
							dismissAllowingStateLoss();
						}
					}
				}, 1000);

			}
		}
	}
	
	/**
	 * The start-chapter label is shown only for per-chapter or free books, since per-book
	 * downloads always begin at chapter 1.
	 */
	private void showDownloadFrom() {
		if (book.isChargeByChapter() || book.isFree()) {
			downloadFromText.setVisibility(View.VISIBLE);	
		} else {
			downloadFromText.setVisibility(View.GONE);
			return;
		}
		String fromChapterName = getString(R.string.download_from_chapter_index, startIndex);
		downloadFromText.setText(getString(R.string.download_from2, fromChapterName));
	}

}
