/*
 * Builds and updates the ongoing player notification for the book being listened to.
 * createNotification makes sure the channel exists, builds a base notification and swaps in custom
 * small and large RemoteViews, each filled with a cover, title, chapter and button actions. Cover
 * images and the colour theme are resolved asynchronously and written into those same RemoteViews
 * objects after they are built. They therefore reach the screen when the notification is posted
 * again. The theme step records whether the system notification background counts as dark, and
 * updatePlayState later reads that flag to pick white or black play and pause icons before
 * reposting.
 */
package com.alnedex.hmreader.app.biz.book.reading.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.iflytek.lab.util.IflyHelper;
import com.iflytek.lab.util.StringUtils;
import com.iflytek.lab.util.rx.RxUtils;
import com.alnedex.hmreader.R;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.bean.LocalBook;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.bean.WebBook;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.app.biz.common.util.ImageUrlUtils;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.ExceptionHandler;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.LinkedList;

public class PlayerNotification {

    /**
     * Used as the channel id. updatePlayState posts under the same number as an int.
     */
    private static final String NOTIFICATION_ID = String.valueOf(10000);

    /**
     * Text colour of the system notification template. It is computed once per process, shared by
     * all instances, and null until first detected.
     */
    private static Integer cachedTextColor = null;
    private Context context;
    /**
     * Written on an io thread by applyThemeAsync and read by updatePlayState. It stays false until
     * the first theme check finishes.
     */
    private boolean backgroundDark;
    /**
     * The last notification built. updatePlayState edits its views and reposts it, so it does
     * nothing before createNotification has run.
     */
    private Notification notification;

    public PlayerNotification(Context context) {
        this.context = context;
    }

    /**
     * The channel is created first because on Android O and later a notification needs an existing
     * channel. The builder's own views are then replaced by the custom layouts, and the large
     * layout is set only from Jelly Bean on. The book must not be null, since buildTitle reads it
     * directly.
     */
    public Notification createNotification(final Intent intent, IBook book, String chapter) {
        createChannel();
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent with request code 0 take
        // this intent's extras. FLAG_IMMUTABLE stops the sender from filling it in.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification = new android.support.v4.app.NotificationCompat.Builder(context, NOTIFICATION_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setOngoing(true)
                .setContentTitle(buildTitle(book))
                .setContentText(chapter)
                .setSmallIcon(R.drawable.umeng_push_notification_default_small_icon)
                .build();
        notification.contentView = createSmallRemoteViews(book, chapter);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.bigContentView = createLargeRemoteViews(book, chapter);
        }
        return notification;
    }

    /**
     * Does nothing without a context. Creating a channel whose id already exists is accepted by
     * NotificationManager, so this can run on every createNotification. Low importance with
     * lights, vibration and badge off keeps the notification quiet.
     */
    private void createChannel() {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = NOTIFICATION_ID + context.getPackageName();
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("This is my channel");
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private RemoteViews createSmallRemoteViews(IBook book, String chapter) {
        final RemoteViews views = new RemoteViews(IflyHelper.getPackageName(), R.layout.layout_remote_view_player_small);
        bindCover(book, views, false);
        bindRemoteViews(views, buildTitle(book), chapter);
        return views;
    }

    /**
     * Same binding as the small layout, except the cover is requested at the large size.
     */
    private RemoteViews createLargeRemoteViews(IBook book, String chapter) {
        final RemoteViews views = new RemoteViews(IflyHelper.getPackageName(), R.layout.layout_remote_view_player);
        bindCover(book, views, true);
        bindRemoteViews(views, buildTitle(book), chapter);
        return views;
    }

    /**
     * Chooses the cover by book type. Types 1 and 3 load a sized cover URL through Fresco, and
     * type 2 shows a text label instead of a cover. Type 4 reads a cached EPUB cover file, and
     * type 5 uses the web book's cover from either a URL or a local file. Other types, and a null
     * book, leave the inflated cover views untouched.
     */
    private void bindCover(IBook book, final RemoteViews views, boolean largeRemoteView) {
        if (book == null) {
            return;
        }
        switch (book.getType()) {
            case 1:
            case 3:
                views.setViewVisibility(R.id.image_view_cover, View.VISIBLE);
                views.setViewVisibility(R.id.local_book_layout, View.GONE);
                int coverWidth, coverHeight;
                // The cover size requested from ImageUrlUtils depends on which layout is being
                // filled.
                if (largeRemoteView) {
                    coverWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_cover_width_large);
                    coverHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_cover_height_large);
                } else {
                    coverWidth = context.getResources().getDimensionPixelSize(R.dimen.notification_cover_width_small);
                    coverHeight = context.getResources().getDimensionPixelSize(R.dimen.notification_cover_height_small);
                }
                String cover = ImageUrlUtils.getCoverUrl(coverWidth, coverHeight, book);
                ImageRequest imageRequest = ImageRequest.fromUri(cover);
                // The callbacks run on the UI thread through UiThreadImmediateExecutorService.
                // They usually fire after createNotification has already returned, so the image
                // appears on a later repost.
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null)
                        .subscribe(new BaseBitmapDataSubscriber() {
                            @Override
                            protected void onNewResultImpl(Bitmap bitmap) {
                                // The pipeline frees its bitmap after this call, so the views keep a copy.
                                setCoverBitmap(views, bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
                            }

                            @Override
                            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                // A failed load clears the cover image while the cover view stays
                                // visible.
                                setCoverBitmap(views, null);
                            }
                        }, UiThreadImmediateExecutorService.getInstance());
                break;
            case 2:
                views.setViewVisibility(R.id.image_view_cover, View.GONE);
                views.setViewVisibility(R.id.local_book_layout, View.VISIBLE);
                views.setTextViewText(R.id.local_book_type, context.getString(R.string.local_book_type_txt));
                break;
            case 4:
                // Type 4 is handled as a LocalBook; the cast throws for any other class.
                LocalBook localBook = (LocalBook) book;
                File cacheFile = FileManager.getEpubCoverFile(localBook.getPath());
                if (cacheFile.exists()) {
                    views.setViewVisibility(R.id.image_view_cover, View.VISIBLE);
                    views.setViewVisibility(R.id.local_book_layout, View.GONE);
                    // decodeFile returns null for an unreadable file, and setCoverBitmap then
                    // clears the image.
                    Bitmap coverBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                    setCoverBitmap(views, coverBitmap);
                } else {
                    views.setViewVisibility(R.id.image_view_cover, View.GONE);
                    views.setViewVisibility(R.id.local_book_layout, View.VISIBLE);
                    views.setTextViewText(R.id.local_book_type, context.getString(R.string.local_book_type_epub));
                }
                break;
            case 5: {
                WebBook webBook = (WebBook) book;
                String webCover = webBook.getCover();
                // A blank cover falls back to the web-book label, and the break leaves the whole
                // switch from inside this block.
                if (StringUtils.isBlank(webCover)) {
                    views.setViewVisibility(R.id.image_view_cover, View.GONE);
                    views.setViewVisibility(R.id.local_book_layout, View.VISIBLE);
                    views.setTextViewText(R.id.local_book_type, context.getString(R.string.shelf_book_from_web));
                    break;
                }
                //如果是远程链接，使用fresco加载图片
                if (StringUtils.startsWith(webCover, "http")) {
                    views.setViewVisibility(R.id.image_view_cover, View.VISIBLE);
                    views.setViewVisibility(R.id.local_book_layout, View.GONE);
                    final ImageRequest request = ImageRequest.fromUri(book.getCover());
                    Fresco.getImagePipeline().fetchDecodedImage(request, null)
                            .subscribe(new BaseBitmapDataSubscriber() {
                                @Override
                                protected void onNewResultImpl(Bitmap bitmap) {
                                    setCoverBitmap(views, bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false));
                                }

                                @Override
                                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                                    setCoverBitmap(views, null);
                                }
                            }, UiThreadImmediateExecutorService.getInstance());
                } else {
                    //本地文件，直接读取
                    if (!new File(webCover).exists()) {
                        views.setViewVisibility(R.id.image_view_cover, View.GONE);
                        views.setViewVisibility(R.id.local_book_layout, View.VISIBLE);
                        views.setTextViewText(R.id.local_book_type, context.getString(R.string.shelf_book_from_web));
                        break;
                    }
                    views.setViewVisibility(R.id.image_view_cover, View.VISIBLE);
                    views.setViewVisibility(R.id.local_book_layout, View.GONE);
                    Bitmap coverBitmap = BitmapFactory.decodeFile(webCover);
                    setCoverBitmap(views, coverBitmap);
                }
            }
        }
    }

    /**
     * Joins name and author with a hyphen, e.g. name Dune and author Herbert give Dune-Herbert. An
     * empty or null author leaves the name alone.
     */
    private String buildTitle(IBook book) {
        return StringUtils.isEmpty(book.getAuthor()) ? book.getName() : book.getName() + "-" + book.getAuthor();
    }

    private void bindRemoteViews(final RemoteViews views, String title, String chapter) {
        applyThemeAsync(views);
        // The root click target is built from the player's current book, not from the book whose
        // views are being bound.
        IBook book = HMApp.getPlayer().getCurrentBook();
        views.setOnClickPendingIntent(R.id.layout_root, PendingIntent.getActivity(context, 0, BookReadListenActivity.buildNotificationIntent(context, book), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        // Each button gets its own PendingIntent; see createActionIntent for how actions are
        // routed.
        views.setOnClickPendingIntent(R.id.image_view_play_next, createActionIntent("com.zalratec.firebird.remote_next"));
        views.setOnClickPendingIntent(R.id.text_view_read_book, createActionIntent("com.zalratec.firebird.remote_read_book"));
        views.setOnClickPendingIntent(R.id.image_view_play_toggle, createActionIntent("com.zalratec.firebird.remote_play_pause"));
        views.setOnClickPendingIntent(R.id.image_view_close, createActionIntent("com.zalratec.firebird.close"));

        // An empty title hides the title view, so only the chapter line shows.
        if (StringUtils.isEmpty(title)) {
            views.setViewVisibility(R.id.text_view_title, View.GONE);
        } else {
            views.setViewVisibility(R.id.text_view_title, View.VISIBLE);
            views.setTextViewText(R.id.text_view_title, title);
        }
        views.setTextViewText(R.id.text_view_chapter, chapter);
    }

    /**
     * Detection inflates layouts, so it runs on an io thread, and the result is applied on the
     * main thread. A dark background gets the light theme with white text and icons, and a light
     * background gets the dark theme. Any error falls back to the light theme.
     */
    @SuppressLint("CheckResult")
    private void applyThemeAsync(final RemoteViews views) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                boolean dark = isBackgroundDark();
                // Stored for updatePlayState, which picks icon colours without re-detecting.
                backgroundDark = dark;
                RxUtils.onNextAndComplete(emitter, dark);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                applyTheme((Boolean) o);
            }

            public void applyTheme(Boolean dark) throws Exception {
                if (dark) {
                    applyLightTheme(views);
                } else {
                    applyDarkTheme(views);
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onThemeError((Throwable) o);
            }

            public void onThemeError(Throwable throwable) throws Exception {
                applyLightTheme(views);
            }
        });
    }

    /**
     * Always sets the pause icon, so the toggle shows the playing state until updatePlayState
     * changes it.
     */
    private void applyDarkTheme(RemoteViews views) {
        views.setTextColor(R.id.text_view_chapter, context.getResources().getColor(R.color.color_333333));
        views.setTextColor(R.id.text_view_read_book, context.getResources().getColor(R.color.color_777777));
        views.setTextColor(R.id.text_view_title, context.getResources().getColor(R.color.color_666666));
        views.setImageViewResource(R.id.image_view_play_toggle, R.drawable.ic_remote_view_pause_black);
        views.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next_black);
        views.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close_black);
    }

    /**
     * Title text uses a half-white colour so it reads dimmer than the chapter line.
     */
    private void applyLightTheme(RemoteViews views) {
        views.setTextColor(R.id.text_view_chapter, Color.WHITE);
        views.setTextColor(R.id.text_view_read_book, Color.WHITE);
        views.setTextColor(R.id.text_view_title, context.getResources().getColor(R.color.color_half_white));
        views.setImageViewResource(R.id.image_view_play_toggle, R.drawable.ic_remote_view_pause_white);
        views.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next_white);
        views.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close_white);
    }

    /**
     * Recycled bitmaps cannot be drawn, so they are treated like a missing cover and the image is
     * cleared.
     */
    private void setCoverBitmap(RemoteViews views, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            views.setImageViewBitmap(R.id.image_view_cover, null);
        } else {
            views.setImageViewBitmap(R.id.image_view_cover, bitmap);
        }
    }

    /**
     * playStatus 4 counts as playing and shows the pause icon; any other value shows the play
     * icon. Both layouts get the same icon and the notification is reposted. Any error is passed
     * to ExceptionHandler instead of being thrown.
     */
    public void updatePlayState(int playStatus) {
        try {
            if (context == null || notification == null || notification.contentView == null) {
                return;
            }
            int playImgResId;
            boolean isPlaying = playStatus == 4;
            if (isPlaying) {
                playImgResId = backgroundDark ? R.drawable.ic_remote_view_pause_white : R.drawable.ic_remote_view_pause_black;
            } else {
                playImgResId = backgroundDark ? R.drawable.ic_remote_view_play_white : R.drawable.ic_remote_view_play_black;
            }
            notification.contentView.setImageViewResource(R.id.image_view_play_toggle, playImgResId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && notification.bigContentView != null) {
                notification.bigContentView.setImageViewResource(R.id.image_view_play_toggle, playImgResId);
            }
            // Posting again with the same id replaces the shown notification. This is also when
            // covers and theme colours set asynchronously become visible.
            NotificationManagerCompat.from(context).notify(10000, notification);
        } catch (Throwable t) {
            ExceptionHandler.handle(t);
        }
    }


    /**
     * The read-book action opens the reading activity for the player's current book. Every other
     * action is sent to the player service as an intent carrying that action. Intent matching
     * compares actions, so the service PendingIntents stay distinct despite sharing request code
     * 0.
     */
    private PendingIntent createActionIntent(String action) {
        PendingIntent pendingIntent;
        if (action.equals("com.zalratec.firebird.remote_read_book")) {
            IBook book = HMApp.getPlayer().getCurrentBook();
            pendingIntent = PendingIntent.getActivity(context, 0, BookReadListenActivity.buildReadNotificationIntent(context, book), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getService(context, 0, new Intent(action).setClass(context, PlayerService.getServiceClass()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    /**
     * The background is taken as black and called dark when the template text colour is not
     * similar to it. For example, white text is far from black, so the background counts as dark.
     * Dark grey text close to black means a light background.
     */
    private boolean isBackgroundDark() {
        int backgroundColor = Color.BLACK;
        return !isColorSimilar(backgroundColor, detectTextColor(context));
    }

    /**
     * Builds an empty support-library notification and inflates its default content layout to read
     * the template's text colour. It uses the android title view's colour when present, otherwise
     * the last non-white colour findTextColor finds. With no default contentView it falls back to
     * the chapter colour of this app's large layout. Errors give black, and the title-view branch
     * returns without storing into the cache.
     */
    private static int detectTextColor(Context context) {
        if (cachedTextColor != null) {
            return cachedTextColor;
        }

        int textColor = Color.BLACK;
        try {
            ViewGroup viewGroup;
            Notification notification = new android.support.v4.app.NotificationCompat.Builder(context).build();
            if (notification.contentView != null) {
                int resourceId = notification.contentView.getLayoutId();
                viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(resourceId, null, false);
                if (viewGroup.findViewById(android.R.id.title) != null) {
                    return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
                }
                textColor = findTextColor(viewGroup);
                cachedTextColor = textColor;
                return textColor;
            }

            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_remote_view_player, null, false);
            if (viewGroup.findViewById(R.id.text_view_chapter) != null) {
                textColor = ((TextView) viewGroup.findViewById(R.id.text_view_chapter)).getCurrentTextColor();
                cachedTextColor = textColor;
                return textColor;
            }
            cachedTextColor = textColor;
        } catch (Throwable t) {
            textColor = Color.BLACK;
        }
        return textColor;
    }

    /**
     * Alpha is forced opaque, so only RGB is compared. Colours are similar when their Euclidean
     * RGB distance is under 180. For example, black vs white gives sqrt(3*255*255) ≈ 441, so they
     * are not similar. Black vs 0x333333 gives sqrt(3*51*51) ≈ 88, so they are similar.
     */
    private boolean isColorSimilar(int baseColor, int color) {
        baseColor |= 0xFF000000;
        color |= 0xFF000000;
        int simpleValue = 180;

        int diffRed = Color.red(baseColor) - Color.red(color);
        int diffGreen = Color.green(baseColor) - Color.green(color);
        int diffBlue = Color.blue(baseColor) - Color.blue(color);
        int distance = (int) Math.sqrt(diffRed * diffRed + diffGreen * diffGreen + diffBlue * diffBlue);
        return distance < simpleValue;
    }

    /**
     * Walks the view tree breadth-first and returns the colour of the last TextView found whose
     * colour is not exactly opaque white. It returns 0 when none is found.
     */
    private static int findTextColor(ViewGroup viewGroup) {
        int color = 0;

        LinkedList<ViewGroup> viewTree = new LinkedList<>();
        viewTree.add(viewGroup);

        // The head group's children are scanned, child groups are queued at the tail, and then the
        // head is removed.
        while (viewTree.size() > 0) {
            ViewGroup root = viewTree.getFirst();
            for (int i = 0; i < root.getChildCount(); ++i) {
                if (root.getChildAt(i) instanceof ViewGroup) {
                    viewTree.add((ViewGroup) root.getChildAt(i));
                    continue;
                }
                // The comparison is on full ARGB, so a translucent white still counts as a usable
                // colour.
                if (root.getChildAt(i) instanceof TextView &&
                        ((TextView) root.getChildAt(i)).getCurrentTextColor() != Color.WHITE) {
                    color = ((TextView) root.getChildAt(i)).getCurrentTextColor();
                }
            }
            viewTree.remove(root);
        }
        return color;
    }
}
