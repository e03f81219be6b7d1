/*
 * Keeps a local copy of the user's owned items and the item catalog, and runs the store's server
 * calls. buyItem hands the purchase to a web view page and reports through the stored payment
 * listener. useItem, updateItemList, updateItemInfoList and clearItem post the session key to
 * server endpoints, parse the JSON reply, update the cached lists and pass the reply's skey to
 * onSuccess as the key for the next call. Connection errors reach onFailure with their error code,
 * and JSON errors reach it as SPWException(-101).
 */
package jp.co.dravovel.pachiworldsdk.store;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dravovel.pachiworldsdk.common.SPWCmnData;
import jp.co.dravovel.pachiworldsdk.common.SPWException;
import jp.co.dravovel.pachiworldsdk.common.SPWWebViewManager;
import jp.co.dravovel.pachiworldsdk.common.SPWWebViewManagerEventListener;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnection;
import jp.co.dravovel.pachiworldsdk.common.net.SPWHttpsConnectionException;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*-----------------------------------------------
SPWStore
------------------------------------------------
Maintenance of Item list.
-----------------------------------------------*/
/**
 * アイテムストアクラス
 */
public class SPWStore {
	/**
	 * Owned items with stock counts. updateItemList and clearItem replace it with a new empty list
	 * before their request, so a failed refresh leaves it empty rather than stale.
	 */
	private List<SPWItemData> m_itemList;
	private Activity m_activity; //ActivityとWebviewが関連しているので、持っておく
	/**
	 * Catalog entries. This is null until updateItemInfoList first runs, so getItemInfoList
	 * returns null before then.
	 */
	private ArrayList<SPWItemInfo> m_infoList;
	/**
	 * Shared by all buyItem calls: a second purchase started before the first web view finishes
	 * replaces the listener that the first one will report to.
	 */
	private SPWPaymentEventListener m_listener;
	
	/**
	 * コンストラクタ
	 * 
	 * @param activity Activity
	 */
	public SPWStore( Activity activity ){
		m_activity = activity;
		m_itemList = new ArrayList<SPWItemData>();
	}
	
	/**
	 * アイテム購入を行う
	 * @param itemID		購入したいアイテムのID
	 * @param sessionKey	セッションキー
	 * @param listener		SPWPaymentEventListener
	 */
	public void buyItem( final String itemID, String sessionKey, SPWPaymentEventListener listener ) {
		
		// Debug test purchases skip the server and the web view and succeed at once on the
		// caller's thread, echoing back the given session key.
		if( SPWDebug.IsDebug() && SPWDebug.IsTestPurchase() ) {
			// テスト購入
			listener.onSuccess( new SPWReceiptData( sessionKey, itemID, 1 ) );
		} else {
			m_listener = listener;
			// With session key abc and item 7, this yields the server URL followed by
			// buyitem/abc/7/?_fa=.
			String url = SPWCmnData.getServerURL() + "buyitem/" + sessionKey +"/" + itemID + "/?_fa=";
			final String furl = url;
			final String id = itemID;
	
			SPWWebViewManager.connect( m_activity, furl, new SPWWebViewManagerEventListener() {
				@Override
				public void onSuccess( HashMap<String, String> params ) {
					Log.d( "SPWStore", "onSuccess: " + (String)params.get("URL") );
					// The receipt's session key comes from the page's SessionKey parameter, the
					// item ID is the one requested, and the count is fixed at 1.
					m_listener.onSuccess( new SPWReceiptData( params.get( "SessionKey" ), id, 1 ) );
				}
				
				@Override
				public void onFailure( SPWException exception ) {
					Log.d( "SPWStore", "onFailure" );
					m_listener.onFailure( exception );
				}
			});
		}
	}
	
	/**
	 * 指定したアイテムを使用する。(ex. カギ)<br>
	 * 所有アイテムリストを更新する場合は、再度更新APIを呼んでください。<br>
	 * @params sessionKey	セッションキー
	 * @params itemID	削除するアイテムID
	 * @params userAgent	String
	 * @params listener	SPWItemEventListener
	 */
	public void useItem( String sessionKey, String itemID, String userAgent, SPWItemEventListener listener ) {
		
		//データをpost
		String param = new String( "skey=" + sessionKey + "&bitid=" + itemID);
		try {
			SPWHttpsConnection connect = new SPWHttpsConnection();
			// postJSON returns the parsed reply directly, so this method blocks until the call
			// ends and invokes the listener on the calling thread.
			JSONObject jsonObj = connect.postJSON( SPWCmnData.getServerURL() + "decbuyitem/", param, userAgent );
		    
		    //交換時に次のセッションキーを通知
		    String skey = jsonObj.getString( "skey" );
		    int bitid = jsonObj.getInt( "bitid" );
			int count = jsonObj.getInt( "count" );
		    
			// 手元のアイテムリストの所持数を更新
			for (int i = 0; i < m_itemList.size(); i++) {
				// Only entries already in the cached list are updated. If updateItemList has not
				// run or the item is absent, nothing is added and the new count is not kept
				// locally.
				if (m_itemList.get(i).bitid == bitid) {
					m_itemList.get(i).count = count;
				}
			}
		    
		  //通信が成功すれば、次のセッションキーが返ってくる。onSuccessを呼ぶ
		    listener.onSuccess( skey );
		    
		} catch( SPWHttpsConnectionException e ) {
			//SPWHttpsConnectionExceptionは、SPWExceptionに変換して渡す。
		    listener.onFailure( new SPWException( e.getErrCode() ) );
	    } catch ( JSONException e ) { //Jsonへの入力ができるか、できないか。
	    	//Jsonへの入力ができない場合は、エラーコードを渡す
	    	listener.onFailure( new SPWException( -101 ) );
	    } catch( SPWException e) {
	    	//SPWExceptionは、そのまま渡す。
	    	listener.onFailure( e );
		}
	}
	
	/**
	 * アイテムのリストを更新する
	 * @param sessionKey	セッションキー
	 * @param userAgent		String
	 * @param listener		SPWItemEventListener
	 */
	public void updateItemList( String sessionKey, String userAgent, SPWItemEventListener listener ) {
		
		//データをpost
		String param = new String("skey=" + sessionKey);
		
		// Cleared before the request, so getItemList returns an empty list if the call or the
		// parsing fails.
		m_itemList = new ArrayList<SPWItemData>();
		
		try {
			SPWHttpsConnection connect = new SPWHttpsConnection();
			JSONObject jsonObj = connect.postJSON( SPWCmnData.getServerURL() + "listbuyitem/", param, userAgent );
			
			//交換時に次のセッションキーを通知
		    String skey = jsonObj.getString( "skey" );
		    
			JSONArray param_buyitems = jsonObj.getJSONArray( "buyitems" );
			
			// Built in a local list and assigned only after every entry parses, so a bad entry
			// midway leaves the cache empty rather than partly filled.
			List<SPWItemData> list = new ArrayList<SPWItemData>();
			for( int i = 0; i < param_buyitems.length(); i++ ) {
				SPWItemData item = new SPWItemData();
				
				JSONObject buyitem = param_buyitems.getJSONObject( i );
				
				// A missing or mistyped bitid or count throws JSONException, which reaches the
				// listener as SPWException(-101).
				item.bitid = buyitem.getInt( "bitid" );
				item.count = buyitem.getInt( "count" );
				
				list.add( item );
			}
			
			m_itemList = list;
			
		  //通信が成功すれば、次のセッションキーが返ってくる。onSuccessを呼ぶ
		    listener.onSuccess( skey );
		    
		} catch( SPWHttpsConnectionException e ) {
			//SPWHttpsConnectionExceptionは、SPWExceptionに変換して渡す。
		    listener.onFailure( new SPWException( e.getErrCode() ) );
	    } catch ( JSONException e ) { //Jsonへの入力ができるか、できないか。
	    	//Jsonへの入力ができない場合は、エラーコードを渡す
	    	listener.onFailure( new SPWException( -101 ) );
	    } catch( SPWException e) {
	    	//SPWExceptionは、そのまま渡す。
	    	listener.onFailure( e );
		}
	}
	
	/**
	 * アイテムの内容を更新する
	 * @param sessionKey	セッションキー
	 * @param userAgent		String
	 * @param listener		SPWItemEventListener
	 */
	public void updateItemInfoList( String sessionKey, String userAgent, SPWItemEventListener listener ) {
		//データをpost
		String param = new String("skey=" + sessionKey);
		
		// Same pattern as updateItemList: cleared first, so a failed refresh leaves an empty list
		// instead of null or old data.
		m_infoList = new ArrayList<SPWItemInfo>();
		
		try {
			SPWHttpsConnection connect = new SPWHttpsConnection();
			JSONObject jsonObj = connect.postJSON( SPWCmnData.getServerURL() + "listitemprice/", param, userAgent );
			
			//交換時に次のセッションキーを通知
		    String skey = jsonObj.getString( "skey" );
		    
			// The catalog reply also uses the buyitems key, and each entry must have bitid, price,
			// name and content.
			JSONArray param_buyitems = jsonObj.getJSONArray( "buyitems" );
			
			ArrayList<SPWItemInfo> list = new ArrayList<SPWItemInfo>();
			for( int i = 0; i < param_buyitems.length(); i++ ) {
				SPWItemInfo item = new SPWItemInfo();
				
				JSONObject buyitem = param_buyitems.getJSONObject( i );
				
				item.bitid = buyitem.getInt( "bitid" );
				item.price = buyitem.getInt( "price" );
				item.name = buyitem.getString( "name" );
				item.content = buyitem.getString( "content" );
				
				list.add( item );
			}
			m_infoList = list;
		    //通信が成功すれば、次のセッションキーが返ってくる。onSuccessを呼ぶ
		    listener.onSuccess( skey );
		    
		} catch( SPWHttpsConnectionException e ) {
			//SPWHttpsConnectionExceptionは、SPWExceptionに変換して渡す。
		    listener.onFailure( new SPWException( e.getErrCode() ) );
	    } catch ( JSONException e ) { //Jsonへの入力ができるか、できないか。
	    	//Jsonへの入力ができない場合は、エラーコードを渡す
	    	listener.onFailure( new SPWException( -101 ) );
	    } catch( SPWException e) {
	    	//SPWExceptionは、そのまま渡す。
	    	listener.onFailure( e );
		}
	}
	
	/**
	 * アイテムの内容を取得します。<br>
	 * updateItemInfoList()が終わった後に使用し、<br>
	 * 複数のitemInfoのArrayListを返します。<br>
	 * アイテムの所持数は、SPWItemDataにはいっています。<br>
	 * @return ArrayList<SPWItemInfo>	所持アイテムリスト
	 */
	public ArrayList<SPWItemInfo> getItemInfoList() {
		return m_infoList;
	}
	
	/**
	 * アイテムのリストを取得する
	 * @return List<SPWItemData>	所持アイテムリスト
	 */
	public List<SPWItemData> getItemList(){
		// Returns the live cached list, so later useItem updates show through a list the caller
		// already holds.
		return m_itemList;
	}
	
	/**
	 * 指定したアイテムをクリアする<br>
	 * アイテムリストを更新する場合は、再度更新APIを呼んください。<br>
	 * @params	String sessionKey		セッションキー
	 * @params	String itemID			削除するアイテムID
	 * @params	String userAgent		String
	 * @params	SPWItemEventListener listener	SPWItemEventListener
	 */
	public void clearItem( String sessionKey, String itemID, String userAgent, SPWItemEventListener listener ) {
		
		String param = new String( "skey=" + sessionKey + "&bitid=" + itemID);
		
		// The cached owned-item list is emptied even though this reply carries only skey. Call
		// updateItemList afterwards to refill it.
		m_itemList = new ArrayList<SPWItemData>();
		
		try {
			SPWHttpsConnection connect = new SPWHttpsConnection();
			JSONObject jsonObj = connect.postJSON( SPWCmnData.getServerURL() + "clearitem/", param, userAgent );
			
		    //交換時に次のセッションキーを通知
		    String skey = jsonObj.getString("skey");
		    
		    //通信が成功すれば、次のセッションキーが返ってくる。onSuccessを呼ぶ
		    listener.onSuccess( skey );
		    
		} catch(SPWHttpsConnectionException e) {
			//SPWHttpsConnectionExceptionは、SPWExceptionに変換して渡す。
		    listener.onFailure( new SPWException( e.getErrCode() ) );
	    } catch ( JSONException e ) { //Jsonへの入力ができるか、できないか。
	    	//Jsonへの入力ができない場合は、エラーコードを渡す
	    	listener.onFailure( new SPWException( -101 ) );
	    } catch(SPWException e) {
	    	//SPWExceptionは、そのまま渡す。
	    	listener.onFailure( e );
		}
	}
	
	public void confirmItem( int itemID, SPWItemEventListener listener ) {
		
	}
}
