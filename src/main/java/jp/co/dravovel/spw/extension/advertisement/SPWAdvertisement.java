/*
 * A client for the advertisement image service. getResourceName posts an skey and reports the skey
 * and imgname from the JSON reply, download fetches an image by name into the app file
 * advertisement.jpg, and deployImage turns that file, or a bundled fallback asset, into a Bitmap.
 * saveResourceName and loadResourceName keep a name in imgname.dat. The activity, connection,
 * asset manager and listener are static, so each constructor call and each request replaces them
 * for every instance. Failures report -100 for a failed transfer, -101 for an unreadable reply and
 * -102 for a failed file write.
 */
package jp.co.dravovel.spw.extension.advertisement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

import jp.co.dravovel.fanction.AssetResourcesManager;
import jp.co.dravovel.fanction.net.Filemg;
import jp.co.dravovel.fanction.net.HttpConection;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.extension.SPWConectionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SPWAdvertisement {
    final static String TAG = "SPWAdvertisement";

    final static String API_PROFUCT="https://www.portal.example/spsp/api/app/";
    final static String API_STAGING="http://dev-app.portal.example/sp/api/app/";

    //Download
    final static String DL_URL_PROFUCT = "http://img-dl.downloads.example/spsp/archive/";
    final static String DL_URL_STAGING = "http://stg-dl.downloads.example/spsp/archive/";

    //API
    public static final int APP_FILE_FILE = 1;
    final static String API_GET_RESOURS_NAME = "getArc_img/";
    final static String API_GET_RESOURS_DATA = "adv/";
    public static final String APP_IMGNAMESAVE_FILE = "imgname.dat";

    //サーバーID用 0:プロダクション 1,2:ステージング
    static int server_id = Integer.parseInt(SPWProperties.getProperty("SERVER_ID"));
    /**
     * This array is indexed by server_id: 0 selects the production URLs, and 1 or 2 select
     * staging. Any other or non-numeric SERVER_ID fails class initialisation.
     */
    static boolean Debug[] = {false , true , true};
    final static String API_URL = Debug[server_id] ? API_STAGING:API_PROFUCT ;
    final static String DL_URL = Debug[server_id] ? DL_URL_STAGING:DL_URL_PROFUCT ;

    private static Activity m_activity = null;
    private static SPWConectionListener m_listener = null;
    private static HttpConection m_conection = null;
    private static AssetResourcesManager m_asset;


    /**
     * The constructor must run before any request, because every method uses the static activity
     * and connection it sets.
     */
    public SPWAdvertisement( Activity activity ){
        m_activity = activity;
        m_conection = new HttpConection(m_activity);
        m_asset = new AssetResourcesManager(m_activity);
    }

    //パチワールド広告システム
    public void getResourceName( String skey ,
                                 SPWConectionListener Listener ) {
        //注意： m_activityにActivity Classのインスタンスを指定してください。
        //       SPWAdvertisement クラスのコンストラクタ引数から設定可能です。

        //APIの生成 Download
        String api = API_URL+API_GET_RESOURS_NAME;
        // The key is sent as a form-style body, "skey=...", with no URL encoding applied here.
        String tmp = "skey="+skey;
        m_listener = Listener;

        SPWDebug.LogW(TAG, "Get File Name");
        SPWDebug.LogW(TAG, "api      : "+api);
        // Only a placeholder is logged, so the key itself never appears in the log.
        SPWDebug.LogW(TAG, "skey     : ***");

        // A nonzero dravovel_ret or a null body counts as failure. In either case the progress
        // dialog is closed before the listener receives -100.
        byte[] da = m_conection.showhttpdialog("", api, tmp.getBytes());
        if( m_conection.dravovel_ret != 0 || da ==null){
            SPWDebug.LogW(TAG, "File Name Error");
            m_conection.closepdialog();
            m_listener.onFailure( -100 );
            return;
        }

        // The bytes are decoded with the platform default charset.
        String data = new String(da);
        JSONObject json = null;
        try {
            m_conection.closepdialog();
            //レスポンスをJSONObjectに変換
            json = new JSONObject(data);
            // レスポンスから必要なパラメータを取り出す。
            HashMap<String, String> params = new HashMap<String, String>();
            // getString throws JSONException when a key is missing, which leads to the -101
            // branch. Both keys must be present for onSuccess to be called.
            params.put( "skey", json.getString("skey") );
            params.put( "imgname", json.getString("imgname") );

            SPWDebug.LogW(TAG, "File Name Success");
            m_listener.onSuccess(params);

        } catch (JSONException e) {
            SPWDebug.LogW(TAG, "File Name Error JSON");
            m_conection.closepdialog();
            m_listener.onFailure( -101 );
            return;
        }
    }

    //パチワールド広告システム
    public void download(String imgeName ,
                                 SPWConectionListener Listener ) {
        //注意： m_activityにActivity Classのインスタンスを指定してください。
        //       SPWAdvertisement クラスのコンストラクタ引数から設定可能です。

        //APIの生成 Download
        String api = DL_URL+API_GET_RESOURS_DATA;
        m_listener = Listener;

        SPWDebug.LogW(TAG, "File Download");
        SPWDebug.LogW(TAG, "api      : "+api);

        // The old image is deleted before fetching. After a failed download no stale file remains,
        // so deployImage falls back to the bundled asset.
        Filemg fm = new Filemg( m_activity );
        fm.set( APP_FILE_FILE, "advertisement.jpg" );
        if( fm.isexists() ){
            fm.delete();
        }

        // The name is appended straight to the archive URL; for example, "a.jpg" requests DL_URL +
        // "adv/a.jpg".
        byte[] data = m_conection.showhttpdialog("", api+imgeName, null);
        // An empty body is treated the same as a failed transfer.
        if( m_conection.dravovel_ret != 0 || data ==null || data.length == 0){
            m_conection.closepdialog();
            SPWDebug.LogW(TAG, "File Download Error");
            m_listener.onFailure( -100 );
            return;
        }

        int ret = fm.write(data);
        // A write result of 0 counts as a failed write and reports -102.
        if( ret == 0 ){
            SPWDebug.LogW(TAG, "File Download Error 書き込み失敗");
            m_conection.closepdialog();
            m_listener.onFailure( -102 );
            return;
        }

        SPWDebug.LogW(TAG, "File Download onSuccess");
        m_conection.closepdialog();
        HashMap<String, String> params = new HashMap<String, String>();
        // On success only the requested name is echoed back; the image bytes stay in the file.
        params.put("imgname", imgeName);
        m_listener.onSuccess( params );
    }

    /**
     * Non-members always get the bundled "advertisement/0.jpg". Members get the downloaded file
     * when it exists and decodes, and otherwise the same bundled image.
     */
    public Bitmap deployImage( boolean isMember ){
        Bitmap bmp = null;
        Filemg fm = new Filemg( m_activity );
        fm.set( APP_FILE_FILE, "advertisement.jpg" );
        if( isMember == false ){
            bmp = m_asset.loadBitmap ( "advertisement/0.jpg" , null );
        }else{
            if( fm.isexists() == false ){
                bmp = m_asset.loadBitmap ( "advertisement/0.jpg" , null );
            }else{
                // The buffer is sized from available() before open, so it relies on that size
                // matching the file's full length.
                byte[] data = new byte[fm.available()];
                fm.open();
                fm.readFully( data );
                fm.close();

                if(data != null){
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
                // decodeByteArray returns null for bytes that are not a decodable image, which
                // also triggers the fallback.
                if( bmp == null){
                    bmp = m_asset.loadBitmap ( "advertisement/0.jpg" , null );
                }
            }
        }
        return bmp;
    }

    /**
     * Overwrites imgname.dat with the name's bytes in the default charset, the same form
     * loadResourceName reads back.
     */
    public void saveResourceName( String name ){
        String tmp = name;
        Filemg fm = new Filemg( m_activity );
        fm.set( APP_FILE_FILE, APP_IMGNAMESAVE_FILE );
        fm.write(tmp.getBytes());
    }
    public String loadResourceName(){
        String resultValue = "";
        byte[] b;
        Filemg fm = new Filemg( m_activity );
        fm.set( APP_FILE_FILE, APP_IMGNAMESAVE_FILE );

        // The empty string is returned when no name has been saved.
        if( fm.isexists() == false ){
            return resultValue;
        }else{
            b = new byte[fm.available()];
            fm.open();
            fm.readFully( b );
            fm.close();
            String fileText = new String(b);
            resultValue = fileText;
            return resultValue;
        }
    }
}
