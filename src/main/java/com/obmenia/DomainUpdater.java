/*
 * Fetches the domain configuration from the server and keeps the shared domain lists in
 * BaseService in step with it. On success the returned info is saved to domain.ini, and the
 * agreement URL and heartbeat settings are pushed out. On failure the last saved domain.ini is
 * read back, its lists are merged into the live lists, and duplicates are removed. refreshDomain
 * rotates a current domain to the next entry of its list, so it depends on those lists having been
 * filled.
 */
package com.obmenia;

import android.content.Context;
import android.text.TextUtils;

import com.obmenia.logreport.LogReporter;
import com.obmenia.sdk.log.Log;
import com.obmenia.sdk.model.CacheUrls;
import com.obmenia.sdk.model.Initialation;
import com.obmenia.sdk.net.http.CallBackAdapter;
import com.obmenia.sdk.net.service.BaseService;
import com.obmenia.sdk.net.status.BaseInfo;
import com.obmenia.sdk.utils.FileConfig;
import com.obmenia.sdk.utils.FileStorage;
import com.obmenia.sdk.utils.HttpUtils;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * function: 更新域名的更新器
 */

public class DomainUpdater {
    /**
     * Runs the update with no callback, so the outcome shows only in the saved file and the shared
     * state.
     */
    public static void update(Context context) {
        update(context, null);
    }

    public static void update(final Context context, final DomainCallback iDomainCallback) {
        // Posts the update action to the base URL without phone-state data; the parsed
        // Initialation goes to onNext, and a failure goes to onError.
        HttpUtils.getInstance()
                .postBASE_URL()
                .isCanUsePhoneState(false)
                .addDo("update")
                .build()
                .execute(new CallBackAdapter<Initialation>(Initialation.class) {
                    @Override
                    protected void onNext(final Initialation initialation) {
                        //保存配置
                        if (initialation.getInfo() != null) {
                            // The whole info object is saved so that a later failed request can
                            // rebuild the domain lists from it.
                            FileConfig fileConfig = new FileConfig.Builder()
                                    .setObject(initialation.getInfo())
                                    .setFileName("domain.ini")
                                    .build();
                            FileStorage.getInstance().saveFile(context, fileConfig);
                        }
                        // Called with true whenever the request succeeds, even when the response
                        // carries no info.
                        if (iDomainCallback != null) {
                            iDomainCallback.onUpdateFinished(true);
                        }
                        if (initialation.getInfo() != null) {
                            // An empty agreement URL leaves the earlier value in BaseInfo as it
                            // was.
                            if (!TextUtils.isEmpty(initialation.getInfo().getAgreement_url())) {
                                BaseInfo.argeement_url = initialation.getInfo().getAgreement_url();
                            }

                            //保存上传日志开关
                            Map<String, Object> params = new HashMap<>();
                            params.put("heart_time",initialation.getInfo().getHeart_time());
                            params.put("use_heart",initialation.getInfo().getUse_heart());
                            // The reporter is refreshed first, then given heart_time and use_heart
                            // in a map keyed by those names.
                            LogReporter.getInstance().refresh();
                            LogReporter.getInstance().updateHeartConfig(params);
                        }
                    }

                    @Override
                    protected void onError(int code, String message, String requestId) {
                        // Only the file name is needed to locate what onNext saved; if readObject
                        // yields null, the merge and the heartbeat update are skipped.
                        FileConfig fileConfig = new FileConfig.Builder()
                                .setFileName("domain.ini")
                                .build();

                        //读取配置文件，初始化域名列表
                        Initialation.InfoBean initFromCache = (Initialation.InfoBean) FileStorage.getInstance().readObject(context, fileConfig);
                        if (initFromCache != null) {
                            if (initFromCache.getWhole_domain_list() != null) {
                                // Cached hosts are appended to the live lists, which may already
                                // hold them; the dedupe below removes the repeats.
                                appendDomains(BaseService.getDOMAIN_FACES(), initFromCache.getWhole_domain_list().getFace());
                                appendDomains(BaseService.getDOMAIN_ADNOTIFYS(), initFromCache.getWhole_domain_list().getAdnotify());
                                appendDomains(BaseService.getDOMAIN_BDLOGSS(), initFromCache.getWhole_domain_list().getBloc());
                                appendDomains(BaseService.getDOMAIN_IMAGES(), initFromCache.getWhole_domain_list().getImage());
                                appendDomains(BaseService.getDOMAIN_POSTERS(), initFromCache.getWhole_domain_list().getPoster());
                            }
                            if (!TextUtils.isEmpty(initFromCache.getAgreement_url())) {
                                BaseInfo.argeement_url = initFromCache.getAgreement_url();
                            }
                            Map<String, Object> params = new HashMap<>();
                            params.put("heart_time",initFromCache.getHeart_time());
                            params.put("use_heart",initFromCache.getUse_heart());
                            LogReporter.getInstance().updateHeartConfig(params);
                        }
                        // Each live list is deduplicated in place, and that same list is handed to
                        // the CacheUrls setter.
                        CacheUrls cacheUrls = new CacheUrls();
                        cacheUrls.setCacheFaces(dedupeDomains(BaseService.getDOMAIN_FACES()));
                        cacheUrls.setCacheAdnotifys(dedupeDomains(BaseService.getDOMAIN_ADNOTIFYS()));
                        cacheUrls.setCacheBdlogss(dedupeDomains(BaseService.getDOMAIN_BDLOGSS()));
                        cacheUrls.setCacheImages(dedupeDomains(BaseService.getDOMAIN_IMAGES()));
                        cacheUrls.setCachePosters(dedupeDomains(BaseService.getDOMAIN_POSTERS()));
                        // On this path the callback hears false only when CacheUrls reports empty;
                        // otherwise it is not called at all.
                        if (cacheUrls.isEmpty() && iDomainCallback != null) {
                            iDomainCallback.onUpdateFinished(false);
                        }
                        Log.e(message + "\nrequestId :" + requestId);
                    }
                });
    }

    /**
     * Null or empty input adds nothing; duplicates are kept here and removed later.
     */
    private static void appendDomains(List<String> targetList, List<String> newDomains) {
        if (newDomains != null
                && newDomains.size() > 0) {
            targetList.addAll(newDomains);
        }
    }

    /**
     * Rebuilds the list through a LinkedHashSet, which keeps the first occurrence of each value in
     * its original order: [a, b, a, c] becomes [a, b, c]. The caller's list is changed in place
     * and returned.
     */
    private static synchronized List<String> dedupeDomains(List<String> domains) {
        LinkedHashSet<String> domainSet = new LinkedHashSet<>(domains);
        domains.clear();
        domains.addAll(domainSet);
        return domains;
    }

    /**
     * Matches by substring against the current face, poster, adnotify and bdlogs domains, in that
     * order, so only the first match is rotated; only a bdlogs rotation refreshes the LogReporter.
     */
    public static synchronized void refreshDomain(String domain) {
        if (BaseService.COMMON_DOMAIN_FACE.contains(domain)) {
            BaseService.COMMON_DOMAIN_FACE = nextDomain(BaseService.getDOMAIN_FACES(), BaseService.COMMON_DOMAIN_FACE);
        } else if (BaseService.COMMON_DOMAIN_POSTER.contains(domain)) {
            BaseService.COMMON_DOMAIN_POSTER = nextDomain(BaseService.getDOMAIN_POSTERS(), BaseService.COMMON_DOMAIN_POSTER);
        } else if (BaseService.COMMON_DOMAIN_ADNOTIFY.contains(domain)) {
            BaseService.COMMON_DOMAIN_ADNOTIFY = nextDomain(BaseService.getDOMAIN_ADNOTIFYS(), BaseService.COMMON_DOMAIN_ADNOTIFY);
        } else if (BaseService.COMMON_DOMAIN_BDLOGS.contains(domain)) {
            BaseService.COMMON_DOMAIN_BDLOGS = nextDomain(BaseService.getDOMAIN_BDLOGSS(), BaseService.COMMON_DOMAIN_BDLOGS);
            LogReporter.getInstance().refresh();
        }
    }

    /**
     * Returns the entry after the current one, wrapping to the start: for [x, y, z], y gives z and
     * z gives x. A current value not in the list, or an empty list, comes back unchanged.
     */
    private static String nextDomain(List<String> domainList, String currentDomain) {
        int size = domainList.size();
        int index = domainList.indexOf(currentDomain);
        if (index == -1 || size == 0) {
            return currentDomain;
        }

        if (index != (size - 1)) {
            return domainList.get(index + 1);
        } else {
            return domainList.get(0);
        }
    }

    /**
     * Receives true after a successful request, and false from the error path only under the
     * empty-cache condition.
     */
    public interface DomainCallback {
        void onUpdateFinished(boolean success);
    }
}
