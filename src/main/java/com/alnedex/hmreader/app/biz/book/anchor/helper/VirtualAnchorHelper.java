/*
 * Static helpers for choosing and tracking virtual anchors. filterValid trims each anchor's
 * identifiers to the valid, supported ones, and removeStaleAnchors runs it on both the old and the
 * new anchor data before comparing them. selectAnchor picks an anchor for a book, and chooseResult
 * picks which identifier of that anchor to play with. Separately, a preference string of ':id:+'
 * keys records which anchors have been seen: isAnchorNew reads it, and markAnchorOld, markAllOld
 * and removeStaleAnchors write it.
 */
package com.alnedex.hmreader.app.biz.book.anchor.helper;

import android.text.TextUtils;

import com.iflytek.lab.util.ListUtils;
import com.iflytek.lab.util.Logging;
import com.iflytek.lab.util.PreferenceUtils;
import com.iflytek.lab.util.StringUtils;
import com.alnedex.hmreader.app.bean.Book;
import com.alnedex.hmreader.app.bean.IBook;
import com.alnedex.hmreader.app.biz.book.AnchorPreferences;
import com.alnedex.hmreader.app.biz.book.anchor.bean.VirtualResult;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchor;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorData;
import com.alnedex.hmreader.app.biz.book.domain.VirtualAnchorIdentifierInfo;
import com.alnedex.hmreader.app.biz.book.reading.service.PlayerService;
import com.alnedex.hmreader.app.biz.book.report.BookListenStatApi;
import com.alnedex.hmreader.app.biz.common.HMApp;
import com.alnedex.hmreader.common.download2.DownloadManagerHolder;
import com.alnedex.hmreader.common.storage.FileManager;
import com.alnedex.hmreader.common.util.AppVersionHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualAnchorHelper {

    /**
     * Keeps anchors of the TTS or user-voice types that still have one or two identifiers after
     * invalid or unsupported ones are dropped. The passed anchors are changed in place: their
     * identifier lists are pruned even when the anchor is then left out. For example, three
     * identifiers with one invalid leaves two and the anchor is kept, while four valid ones exceed
     * two and the anchor is skipped.
     */
    public static List<VirtualAnchor> filterValid(List<VirtualAnchor> anchors) {
        List<VirtualAnchor> list = ListUtils.newList();
        if (!ListUtils.isEmpty(anchors)) {
            for (VirtualAnchor anchor : anchors) {
                if (anchor == null || (anchor.type != VirtualAnchor.TYPE_TTS && anchor.type != VirtualAnchor.TYPE_USER_VOICE_MINE && anchor.type != VirtualAnchor.TYPE_USER_VOICE_TA) || ListUtils.isEmpty(anchor.identifers)) {
                    continue;
                }

                // Invalid entries are gathered first and removed afterwards, because standard Java
                // lists do not allow removal inside their own for-each loop; a null identifier is
                // collected too, which HashSet permits.
                Set<VirtualAnchorIdentifierInfo> invalidIdentifiers = new HashSet<>();
                for (VirtualAnchorIdentifierInfo identifierInfo : anchor.identifers) {
                    if (identifierInfo == null || !identifierInfo.isValid() || !identifierInfo.support()) {
                        invalidIdentifiers.add(identifierInfo);
                    }
                }
                for (VirtualAnchorIdentifierInfo identifierInfo : invalidIdentifiers) {
                    anchor.identifers.remove(identifierInfo);
                }
                if (anchor.identifers.size() > 2) {
                    continue;
                }
                if (ListUtils.isNotEmpty(anchor.identifers)) {
                    list.add(anchor);
                }
            }
        }
        return list;
    }

    /**
     * When no anchor is flagged as default, the first element of the list is used instead.
     */
    private static VirtualAnchor pickAnchor(List<VirtualAnchor> anchors) {
        VirtualAnchor anchor = findDefault(anchors);
        return anchor == null ? ListUtils.getItem(anchors, 0) : anchor;
    }

    public static String getAnchorId(IBook book) {
        return AnchorPreferences.getInstance().getLastUsedAnchorIdForBook(book);
    }

    public static boolean hasBookAnchor(IBook iBook) {
        return StringUtils.isNotBlank(AnchorPreferences.getInstance().getLastUsedAnchorIdForBook(iBook));
    }

    /**
     * A Book's stored virtualAnchorId wins when it matches an anchor in the list; a null book, any
     * other IBook type or an unmatched id falls back to the default-or-first pick.
     */
    public static VirtualAnchor selectAnchor(List<VirtualAnchor> anchors, IBook book) {
        VirtualAnchor anchor;
        if (book == null) {
            anchor = pickAnchor(anchors);
        } else {
            anchor = null;
            if (book instanceof Book) {
                anchor = findById(anchors, ((Book) book).virtualAnchorId);
            }
            if (anchor == null) {
                anchor = pickAnchor(anchors);
            }
        }
        return anchor;
    }

    private static VirtualAnchor findDefault(List<VirtualAnchor> anchors) {
        if (!ListUtils.isEmpty(anchors)) {
            for (VirtualAnchor anchor : anchors) {
                if (anchor != null && anchor.isDefault) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Ids are compared as strings, so each anchor's id goes through String.valueOf before it is
     * matched.
     */
    public static VirtualAnchor findById(List<VirtualAnchor> anchors, String id) {
        if (!ListUtils.isEmpty(anchors) && !StringUtils.isEmpty(id)) {
            for (VirtualAnchor anchor : anchors) {
                if (anchor != null && id.equals(String.valueOf(anchor.id))) {
                    return anchor;
                }
            }
        }
        return null;
    }

    /**
     * Two results match only when anchor id, voice name, effect and audio mode all agree. A null
     * result, anchor or identifier on either side makes them differ, unless both references are
     * the same object.
     */
    public static boolean isSameResult(VirtualResult current, VirtualResult other) {
        if (current == other) {
            return true;
        }
        if (current == null || other == null) {
            return false;
        }
        if (current.identifierInfo == null || other.identifierInfo == null) {
            return false;
        }
        if (current.virtualAnchor == null || other.virtualAnchor == null) {
            return false;
        }

        boolean sameAnchorId = TextUtils.equals(current.virtualAnchor.id, other.virtualAnchor.id);
        boolean sameVoiceName = TextUtils.equals(current.identifierInfo.voiceName, other.identifierInfo.voiceName);
        boolean sameEffect = (current.identifierInfo.effect == other.identifierInfo.effect);
        boolean sameAudioMode = (current.identifierInfo.audioMode == other.identifierInfo.audioMode);

        return sameAnchorId && sameVoiceName && sameEffect && sameAudioMode;
    }

    public static boolean isSameAnchor(VirtualAnchor a, VirtualAnchor b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return TextUtils.equals(a.id, b.id);
    }

    /**
     * 删除已下线的主播
     * 1 找到old的anchor中有的，而new中没有的anchor
     * 2 如果它的离线已下载，先删除jet文件，再删除下载记录
     * @param newAnchorData
     * @param oldAnchorData
     */
    public static void removeStaleAnchors(VirtualAnchorData newAnchorData, VirtualAnchorData oldAnchorData) {
        // Only anchors that pass filterValid are compared, so an old anchor left with no valid
        // identifiers is neither cleaned up nor dropped from the seen list here.
        if (newAnchorData != null && oldAnchorData != null) {
            List<VirtualAnchor> newAnchors = filterValid(newAnchorData.anchors);
            List<VirtualAnchor> oldAnchors = filterValid(oldAnchorData.anchors);
            for (VirtualAnchor oldAnchor : oldAnchors) {
                if (oldAnchor == null) {
                    continue;
                }

                if (!containsAnchor(newAnchors, oldAnchor)) {
                    VirtualResult virtualResult = getOfflineResult(oldAnchor);
                    // Only this download status gets the file and download-record cleanup; for any
                    // other status, just the seen-list entry below is removed.
                    if (VirtualResult.getOfflineAnchorDownloadStatus(virtualResult) == 1) {
                        //删除离线
                        VirtualAnchorIdentifierInfo offlineInfo = virtualResult.identifierInfo;
                        String distribute;
                        if (offlineInfo.isOffline()) {
                            distribute = "离线";
                        } else {
                            distribute = "分布式";
                        }
                        Logging.d("anchor", offlineInfo.voiceName + "主播的" + distribute + "合成方法被删除");

                        //删除jet文件
                        String filePath = FileManager.getInstance().getChapterJetPath(offlineInfo.voiceName, offlineInfo.audioMode);
                        // The jet path depends on both voice name and audio mode. A failed delete
                        // is only logged, so the download record is still removed afterwards.
                        if (StringUtils.isNotBlank(filePath)) {
                            File file = new File(filePath);
                            if (file.delete()) {
                                Logging.d("anchor", "删除已删除主播JET文件成功");
                            } else {
                                Logging.d("anchor", "删除已删除主播JET文件失败");
                            }
                        }

                        //删除download
                        DownloadManagerHolder.getPrimaryManager().removeByUrl(virtualResult.identifierInfo.absoluteOfflineUrl());
                    }
                    //更新value
                    String removePart = anchorKey(oldAnchor);
                    // Deleting the ':id:' part leaves its '+' separator behind; for example,
                    // ':12:+:34:+' without id 12 becomes '+:34:+'. Lookups search only for ':id:',
                    // so a leftover '+' does not affect them.
                    String oldValue = getOldAnchors().replace(removePart, "");
                    com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences.getInstance().setOldAnchors(oldValue);
                }
            }
        }
    }

    private static boolean containsAnchor(List<VirtualAnchor> anchors, VirtualAnchor target) {
        boolean result = false;
        for (VirtualAnchor anchor : anchors) {
            if (isSameAnchor(anchor, target)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Colons on both sides stop one id from matching inside a longer one: ':1:' is not found in
     * ':12:+'.
     */
    private static String anchorKey(VirtualAnchor anchor) {
        return ":" + anchor.id + ":";
    }

    /**
     * When no seen list is stored, every anchor counts as new except on the app's first launch.
     * Otherwise an anchor is new when its ':id:' key is absent from the stored string.
     */
    public static boolean isAnchorNew(VirtualAnchor anchor) {
        if (anchor != null) {
            String old = getOldAnchors();
            if (StringUtils.isBlank(old)) {
                return !AppVersionHelper.isFirstLaunch();
            } else {
                String key = anchorKey(anchor);
                return StringUtils.isBlank(old) ? false : !old.contains(key);
            }
        } else {
            return false;
        }
    }

    public static void markAnchorOld(VirtualAnchor anchor) {
        if (anchor != null) {
            String old = getOldAnchors();
            if (old == null) {
                old = "";
            }
            String key = anchorKey(anchor);
            if (!old.contains(key)) {
                // Each key is appended followed by a '+', and an anchor already present is not
                // written again.
                String newVal = old + key + "+";
                com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences.getInstance().setOldAnchors(newVal);
            }
        }
    }

    public static void markAllOld(List<VirtualAnchor> anchors) {
        if (!ListUtils.isEmpty(anchors)) {
            // Builds the same ':id:+' sequence that markAnchorOld appends one key at a time,
            // skipping null entries.
            StringBuilder keyBuilder = new StringBuilder();
            for (VirtualAnchor anchor : anchors) {
                if (anchor != null) {
                    keyBuilder.append(anchorKey(anchor)).append("+");
                }
            }
            com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences.getInstance().setAllOldAnchors(keyBuilder.toString());

            PreferenceUtils.getInstance().remove("key.all.old.anchors");
        }
    }

    /**
     * True only when the book has a last-used anchor id that differs from the result's anchor id
     * and no off-alert value is stored for that last-used id. For example, last used '5', result
     * anchor 7 and no alert entry gives true.
     */
    public static boolean isPendingSwitch(IBook iBook, VirtualResult virtualResult) {
        if (iBook == null || virtualResult == null) {
            return false;
        }
        String lastUsedAnchorId = VirtualAnchorHelper.getAnchorId(iBook);

        if (StringUtils.isEmpty(lastUsedAnchorId)) {
            return false;
        }

        boolean needSwitchAnchor = !lastUsedAnchorId.equals(String.valueOf(virtualResult.virtualAnchor.id));
        if (!needSwitchAnchor) {
            return false;
        }

        String needAlertKey = AnchorPreferences.AnchorKeys.offAlertAnchorIdKey(lastUsedAnchorId);
        String needAlertAnchorId = AnchorPreferences.getInstance().getString(needAlertKey);
        return !StringUtils.isNotBlank(needAlertAnchorId);
    }

    private static String getOldAnchors() {
        String value = com.alnedex.hmreader.app.biz.book.anchor.AnchorPreferences.getInstance().getString("key.old.anchors", "");
        PreferenceUtils.getInstance().remove("key.old.anchors");
        return value;
    }

    /**
     * 选择在线离线(分布式)的virtualResult
     */
    public static VirtualResult chooseResult(VirtualAnchor virtualAnchor) {
        VirtualResult result = null;
        if (virtualAnchor != null && !ListUtils.isEmpty(virtualAnchor.identifers)) {
            // The stored audio mode and the temporary-mode flag together decide below whether a
            // downloaded offline identifier is used.
            int audioMode = AnchorPreferences.getInstance().getAnchorAudioMode(virtualAnchor);
            boolean isAnchorTmpChanged = AnchorPreferences.getInstance().isAnchorTmpModeEnabled(virtualAnchor);

            VirtualResult offlineResult = null;
            VirtualResult onlineResult = null;

            // If several identifiers are online, or several are offline, the last one in the list
            // is kept; getOnlineResult and getOfflineResult take the first instead.
            for (VirtualAnchorIdentifierInfo identifier : virtualAnchor.identifers) {
                if (identifier.isOnline()) {
                    onlineResult = new VirtualResult(virtualAnchor, identifier);
                } else if (identifier.isOffline()) {
                    offlineResult = new VirtualResult(virtualAnchor, identifier);
                }
            }

            // A downloaded offline identifier is used when its audio mode equals the stored one.
            // It is also used when the anchor was temporarily switched, and in that case the
            // replacement is logged and reported.
            if (offlineResult != null && offlineResult.isDownloaded()) {
                if (offlineResult.identifierInfo.audioMode == audioMode) {
                    result = offlineResult;
                } else if (isAnchorTmpChanged) {
                    Logging.d("anchor", "离线主播已下载，上次临时使用的在线效果将被离线所替代");
                    BookListenStatApi.onNetworkEvent36();
                    result = offlineResult;
                }
            }

            // Otherwise an online identifier is preferred whenever one exists, and the offline
            // one, downloaded or not, is used only when there is no online one. For example,
            // offline downloaded in mode 1, stored mode 2, no temporary switch and an online
            // identifier present gives the online result; with neither present, the result is
            // null.
            if (result == null) {
                if (offlineResult == null || onlineResult != null) {
                    result = onlineResult;
                } else {
                    result = offlineResult;
                }
            }
        }
        return result;
    }

    /**
     * Checks for a file named common.jet in the anchor directory returned for index 0.
     */
    public static boolean hasCommonJet() {
        String filePath = "common.jet";
        File dir = FileManager.getAnchorDir(0);
        File file = new File(dir, filePath);
        return file.exists();
    }

    /**
     * Returns the first offline identifier wrapped as a result, whether downloaded or not, or null
     * if there is none. The anchor and its identifier list must be non-null, or the loop throws.
     */
    public static VirtualResult getOfflineResult(VirtualAnchor virtualAnchor) {
        VirtualResult offlineResult = null;
        for (VirtualAnchorIdentifierInfo identifier : virtualAnchor.identifers) {
            if (identifier.isOffline()) {
                offlineResult = new VirtualResult(virtualAnchor, identifier);
                break;
            }
        }
        return offlineResult;
    }

    public static VirtualResult getOnlineResult(VirtualAnchor virtualAnchor) {
        VirtualResult onlineResult = null;
        for (VirtualAnchorIdentifierInfo identifier : virtualAnchor.identifers) {
            if (identifier.isOnline()) {
                onlineResult = new VirtualResult(virtualAnchor, identifier);
                break;
            }
        }
        return onlineResult;
    }

    /**
     * Runs the same first-match search for a user-voice identifier, but checks the list with
     * ListUtils.isNotEmpty first.
     */
    public static VirtualResult getUserVoiceResult(VirtualAnchor virtualAnchor) {
        VirtualResult userVoiceResult = null;
        if (ListUtils.isNotEmpty(virtualAnchor.identifers)) {
            for (VirtualAnchorIdentifierInfo identifierInfo : virtualAnchor.identifers) {
                if (identifierInfo.isUserVoice()) {
                    userVoiceResult = new VirtualResult(virtualAnchor, identifierInfo);
                    break;
                }
            }
        }
        return userVoiceResult;
    }

    /**
     * Null when the app has no player service; otherwise, whatever anchor the player reports.
     */
    public static VirtualResult getPlayingResult() {
        VirtualResult virtualResult = null;
        PlayerService playerService = HMApp.getPlayer();
        if (playerService != null) {
            virtualResult = playerService.getAnchor();
        }
        return virtualResult;
    }
}
