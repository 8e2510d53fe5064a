/*
 * Supports an offline map flow. Two request methods copy a request bean into a string map, render
 * it as JSON with ClockFormatter, encrypt it in blocks with RsaUtils, post it as the single
 * "content" form field to the license or merge URL, and return the raw response text.
 * getFileSizeAndZoom takes a merge result bean, groups tile URIs and byte sizes by zoom levels 12
 * to 16, asks filterZoom which levels fit a size budget, and returns the combined URI list and
 * total size. downloadUrlToFile streams one URL to a local file and returns 0 on success or -1 on
 * failure. A single lazily created instance holds the log tag and both endpoint URLs, and all of
 * these are public and can be reassigned.
 */
package com.yc.nadalsdk.utils.open;

import app.format.ClockFormatter;
import app.util.RsaUtils;
import com.yc.nadalsdk.bean.OfflineMapAuthInfoAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapDataAmapRequest;
import com.yc.nadalsdk.bean.OfflineMapResultAmap;
import com.yc.nadalsdk.bean.OlmFileBean;
import com.yc.nadalsdk.bean.OlmZoomBean;
import com.yc.nadalsdk.bean.RequestDownLoad;
import com.yc.nadalsdk.log.LogUtils;
import com.yc.nadalsdk.watchface.open.HttpUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OlmUtil {
    public static OlmUtil instance;
    public String                         logTag  = "OlmUtil--";
    public       String loginUrl =   "https://maps.example/api/amapoffline/license";
    public       String mergeUrl  =  "https://maps.example/api/amapoffline/merge";

    /**
     * Builds the instance on the first call and returns that same object afterwards; the field is
     * public, so callers can also replace it.
     */
    public static OlmUtil getInstance() {
        if (instance == null) {
            instance = new OlmUtil();
        }
        return instance;
    }

    /**
     * Unpacks the bean and delegates. Path and fileName are joined by plain concatenation, so the
     * path must end with a separator, e.g. "/data/map/" + "a.dat".
     */
    public int downLoadFile(RequestDownLoad requestDownLoad) {
        String url = requestDownLoad.getUrl();
        String path = requestDownLoad.getPath();
        String fileName = requestDownLoad.getFileName();
        LogUtils.i("downLoadFile url=" + url + ",path=" + path + ",fileName=" + fileName);
        return downloadUrlToFile(url, path, fileName);
    }


    public final int downloadUrlToFile(String url, String pathDir, String fileName) {
        try {
            if (url.startsWith("http://")){
                url=url.replace("http://","https://");
            }


            URL url2 = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
            BufferedInputStream bis = null;
            OutputStream output = null;
            try {
            conn.connect();
            // getContentLength can be -1 when the server sends no length. The value only feeds the
            // log percentage, which prints 0 unless it is above zero.
            int fileLength = conn.getContentLength();// 根据响应获取文件大小

            bis = new BufferedInputStream(
                    conn.getInputStream());


            // The parent directory is created on demand, so pathDir must contain a directory part,
            // because getParentFile() is dereferenced directly.
            File file8 = new File(pathDir + fileName);
            if (!file8.getParentFile().exists()) {
                file8.getParentFile().mkdirs();
            }
            output = new FileOutputStream(file8);
            byte[] data10 = new byte[1024];// 每次下载1KB
            int total = 0;
            int count;
            // Copies until end of stream. total*100L uses long arithmetic, so e.g. total 1024000
            // of fileLength 1024000 logs 100% without int overflow.
            while ((count = bis.read(data10)) != -1) {
                total += count;
                output.write(data10, 0, count);
            }
            LogUtils.i("下载了-------> " + (fileLength > 0 ? total * 100L / fileLength : 0) + "%\n,fileLength=" + fileLength);
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } finally {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                }
            }

            // Reached only when the copy and every close completed without throwing.
            return 0;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LogUtils.i("下载失败 MalformedURLException = " + e);

            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i("下载失败 IOException = " + e);
            return -1;
        }
    }


    /**
     * Chooses zoom levels whose summed sizes fit a budget picked by sizeRaw: 30 MiB when sizeRaw
     * is at least 30 MiB, and 5 MiB when it is at least 5 MiB. Below 5 MiB no size is checked and
     * {"15","14"} is returned.
     */
    public String[] filterZoom(long sizeRaw, long size16, long size15, long size14, long size13, long size12) {
        String[] zoom={"15","14"};
        // Example: sizes of 10, 8, 6, 4 and 2 MiB for levels 16 to 12 sum to exactly 30 MiB, so
        // all five are kept. If level 12 pushes the total over, level 15 is dropped instead. If
        // that still exceeds 30 MiB, the default {"15","14"} stays unchecked.
        if(sizeRaw>=30*1024*1024) {//sizeRaw>=30M
            long size16_15_14_13 = size16 + size15 + size14 + size13;
            long size16_14_13_12=size16+size14+size13+size12;
            if(size16_15_14_13+size12<=30*1024*1024){
                zoom=new String[]{"16","15","14","13","12"};
            }else if(size16_14_13_12<=30*1024*1024){
                zoom=new String[]{"16","14","13","12"};
            }


        }else if(sizeRaw>=5*1024*1024) {//sizeRaw>=5M
            long size15_14=size15+size14;
            long size15_14_13=size15+size14+size13;
            long size15_14_12=size15+size14+size12;
            long size15_13=size15+size13;
            long size15_12_13=size15+size13+size12;
            long size15_12=size15+size12;
            long size14_13=size14+size13;
            long size14_12=size14+size12;
            // Example: 15, 14 and 13 at 2 MiB each and 12 at 1 MiB. 15+14 is 4 MiB. 15+14+13 is 6
            // MiB, which is too big. 15+14+12 is 5 MiB, which fits, giving {"15","14","12"}.
            if(size15<= 5*1024*1024){
                if(size15_14<=5*1024*1024){
                    if (size15_14_13<=5*1024*1024){
                        zoom=new String[]{"15","14","13"};
                    }else if (size15_14_12<=5*1024*1024){
                        zoom=new String[]{"15","14","12"};
                    }else {
                        zoom=new String[]{"15","14"};
                    }
                }else if(size15_13<=5*1024*1024){
                    if (size15_12_13<=5*1024*1024){
                        zoom=new String[]{"15","13","12"};
                    }else {
                        zoom=new String[]{"15","13"};
                    }
                }else if (size15_12<=5*1024*1024){
                    zoom=new String[]{"15","12"};
                }else {
                    // Reached when 15 fits alone but no pairing with it does. Level 15 is dropped
                    // and 14 and 13 are returned without checking their sum.
                    zoom=new String[]{"14","13"};
                }

            }else if(size14_13<=5*1024*1024){
                zoom=new String[]{"14","13"};
            }else if(size14_12<=5*1024*1024){
                zoom=new String[]{"14","12"};
            }else {
                // Last fallback, returned without testing 13+12 against the 5 MiB budget.
                zoom=new String[]{"13","12"};
            }

        }
        return zoom;
    }




    /**
     * Builds the license request from nine bean fields. The encrypted JSON is the only form
     * parameter, "content". Any exception from the post, checked or unchecked, is rethrown wrapped
     * in a RuntimeException, so callers never get a null result from a failed request.
     */
    public String getAuthInfoFromServiceAamp(OfflineMapAuthInfoAmapRequest offlineMapAuthInfoAmapRequest) {
        HashMap<String, String> parameters = new HashMap();

        Map<String, String> map = new HashMap<>();
        map.put("appkey", offlineMapAuthInfoAmapRequest.getAppkey());
        map.put("btname", offlineMapAuthInfoAmapRequest.getBtname());
        map.put("bluetooth_name", offlineMapAuthInfoAmapRequest.getBluetooth_name());
        map.put("mac", offlineMapAuthInfoAmapRequest.getMac());
        map.put("area", offlineMapAuthInfoAmapRequest.getArea());
        map.put("country", offlineMapAuthInfoAmapRequest.getCountry());
        map.put("reset", offlineMapAuthInfoAmapRequest.getReset());
        map.put("type", offlineMapAuthInfoAmapRequest.getType());
        map.put("platform", offlineMapAuthInfoAmapRequest.getPlatform());
        ClockFormatter clockFormatter = new ClockFormatter();
        String json = clockFormatter.format(map);

        parameters.put("content", RsaUtils.encryptInBlocks(json));

        try {

            String httpResult = HttpUtil.doPost(loginUrl, parameters);
            return httpResult;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Tile i is paired with uriList entry i by index, so the URI list must have at least as many
     * entries as the tile list. Tiles whose zoom is outside 12 to 16 are skipped and add to no
     * list or sum.
     */
    public OlmFileBean getFileSizeAndZoom(OfflineMapResultAmap mapResultAmap, long fileSizeRaw) {
        OlmFileBean olmFileBean;
        List<OlmZoomBean> zoomBeanList;
        List<String> uriList = mapResultAmap.getDatas().getUris();
        List<OfflineMapResultAmap.DatasBean.TileCoordListBean> tileCoordListBeanList = mapResultAmap.getDatas().getTileCoordList();

        List<String> uriList12 = new ArrayList<>();
        List<String> uriList13 = new ArrayList<>();
        List<String> uriList14 = new ArrayList<>();
        List<String> uriList15 = new ArrayList<>();
        List<String> uriList16 = new ArrayList<>();
        List<String> uriListAll = new ArrayList<>();

        long size16 = 0;
        long size15 = 0;
        long size14 = 0;
        long size13 = 0;
        long size12 = 0;
        for (int i = 0; i < tileCoordListBeanList.size(); i++) {
            String uri = uriList.get(i);
            OfflineMapResultAmap.DatasBean.TileCoordListBean tileCoordListBean = tileCoordListBeanList.get(i);
            int zoom = tileCoordListBean.getZoom();
            long size = tileCoordListBean.getSize();

            if (zoom == 12) {
                uriList12.add(uri);
                size12 = size12 + size;
            } else if (zoom == 13) {
                uriList13.add(uri);
                size13 = size13 + size;
            } else if (zoom == 14) {
                uriList14.add(uri);
                size14 = size14 + size;
            } else if (zoom == 15) {
                uriList15.add(uri);
                size15 = size15 + size;

            } else if (zoom == 16) {
                uriList16.add(uri);
                size16 = size16 + size;
            }
        }

        // Each level is logged in bytes and in MiB, e.g. 3145728 bytes prints as 3.0.
        LogUtils.i(logTag, "size16=" + size16 + "," + size16 / (1024f * 1024)
                + ",size15=" + size15 +"," + size15 / (1024f * 1024)
                + ",size14=" + size14 +","+ size14 / (1024f * 1024)
                + ",size13=" + size13 +","+ size13 / (1024f * 1024)
                + ",size12=" + size12 +"," + size12 / (1024f * 1024));


        // fileSizeRaw only selects the budget tier inside filterZoom; the per-level sums computed
        // above are what get checked against that budget.
        String[] zoomList=filterZoom( fileSizeRaw,size16,size15,size14,size13,size12);
        LogUtils.i(logTag,"zoomList="+(new ClockFormatter()).format(zoomList));




        long fileSizeAll=0;
        zoomBeanList=new ArrayList<>();

        // URIs are appended in the order filterZoom lists the levels. For example,
        // {"16","14","13","12"} puts all zoom-16 URIs first, then 14, 13 and 12. fileSizeAll is
        // the sum of the chosen levels' sizes.
        for (int i = 0; i < zoomList.length; i++) {
            String zoomSingle=zoomList[i];
            if (zoomSingle.equals("16")){
                OlmZoomBean olmZoomBean=new OlmZoomBean();
                olmZoomBean.setZoom(16);
                olmZoomBean.setSize(size16);
                olmZoomBean.setUris(uriList16);
                zoomBeanList.add(olmZoomBean);
                uriListAll.addAll(uriList16);
                fileSizeAll=fileSizeAll+size16;
            }else if (zoomSingle.equals("15")){
                OlmZoomBean olmZoomBean=new OlmZoomBean();
                olmZoomBean.setZoom(15);
                olmZoomBean.setSize(size15);
                olmZoomBean.setUris(uriList15);
                zoomBeanList.add(olmZoomBean);
                uriListAll.addAll(uriList15);
                fileSizeAll=fileSizeAll+size15;
            }else if (zoomSingle.equals("14")){
                OlmZoomBean olmZoomBean=new OlmZoomBean();
                olmZoomBean.setZoom(14);
                olmZoomBean.setSize(size14);
                olmZoomBean.setUris(uriList14);
                zoomBeanList.add(olmZoomBean);
                uriListAll.addAll(uriList14);
                fileSizeAll=fileSizeAll+size14;
            }else if (zoomSingle.equals("13")){
                OlmZoomBean olmZoomBean=new OlmZoomBean();
                olmZoomBean.setZoom(13);
                olmZoomBean.setSize(size13);
                olmZoomBean.setUris(uriList13);
                zoomBeanList.add(olmZoomBean);
                uriListAll.addAll(uriList13);
                fileSizeAll=fileSizeAll+size13;
            }else if (zoomSingle.equals("12")){
                OlmZoomBean olmZoomBean=new OlmZoomBean();
                olmZoomBean.setZoom(12);
                olmZoomBean.setSize(size12);
                olmZoomBean.setUris(uriList12);
                zoomBeanList.add(olmZoomBean);
                uriListAll.addAll(uriList12);
                fileSizeAll=fileSizeAll+size12;
            }


        }


        // The returned bean carries only the total size and the combined URI list; the per-level
        // breakdown appears only in the log.
        olmFileBean=new OlmFileBean();
        olmFileBean.setSize(fileSizeAll);
        olmFileBean.setUris(uriListAll);
        LogUtils.i(logTag, "OlmFileBean="+(new ClockFormatter()).format(olmFileBean));

        LogUtils.i(logTag, "zoomBeanList="+(new ClockFormatter()).format(zoomBeanList));

        return olmFileBean;
    }


    /**
     * Uses the same JSON, encryption and post steps as the license request, but sends them to
     * mergeUrl. It adds sig, zoom, center and radius, and leaves out country and reset.
     */
    public String getOfflineMapDataAmap(OfflineMapDataAmapRequest offlineMapDataAmapRequest) {


        HashMap<String, String> parameters = new HashMap();

        Map<String, String> map = new HashMap<>();

        map.put("appkey", offlineMapDataAmapRequest.getAppkey());
        map.put("btname", offlineMapDataAmapRequest.getBtname());
        map.put("bluetooth_name", offlineMapDataAmapRequest.getBluetooth_name());
        map.put("mac", offlineMapDataAmapRequest.getMac());

        map.put("sig", offlineMapDataAmapRequest.getSig());
        map.put("area", offlineMapDataAmapRequest.getArea());
        map.put("platform", offlineMapDataAmapRequest.getPlatform());
        map.put("type", offlineMapDataAmapRequest.getType());
        map.put("zoom", offlineMapDataAmapRequest.getZoom());
        map.put("center", offlineMapDataAmapRequest.getCenter());

        // Concatenating with an empty string turns radius into its string form, since the map
        // holds only strings.
        map.put("radius", offlineMapDataAmapRequest.getRadius() + "");

        ClockFormatter clockFormatter = new ClockFormatter();
        String json = clockFormatter.format(map);
        parameters.put("content", RsaUtils.encryptInBlocks(json));
        try {
            String httpResult = HttpUtil.doPost(mergeUrl, parameters);
            return httpResult;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


}
