/*
 * Runs HTTP requests through the Http class by starting one and spinning on Http.isDone() with
 * Thread.yield(). It returns the body only when Http.isOK(), and copies the numeric response
 * header into the static dravovel_ret. The dialog variants also post a spinner ProgressDialog to
 * the activity's UI thread. The retry variant loops over them, asks the user through createDialog
 * and waits on the volatile dialogSelect that the dialog's handlers set. Every wait blocks the
 * calling thread, so the code expects to run off the UI thread, whose handlers end those waits.
 */
package jp.co.dravovel.fanction.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 通信関連機能
 *
 */


public class HttpConection {
	/**
	 * Static, so every instance shares the activity given to the most recently constructed one,
	 * and all dialogs are posted through it.
	 */
	private static Activity m_activity = null;
	public HttpConection( Activity activity ) {
		m_activity = activity;
	}
	
	/**
	 * Holds the response header value of the last finished request, or 0 when that header is null
	 * or empty; read it after a start or showhttpdialog call returns.
	 */
	public static int dravovel_ret;
	/**
	 * HTTP通信開始関数
	 *
	 * @param str_address     To address
	 * @param str_content     Content
	 * @return HTTP Response data
	 */
	public byte[] start( String str_address, byte[] str_content ) {
		
		Http.start( str_address, str_content );
		while( Http.isDone() != true ) {
			try {
				Thread.yield();
			} catch( Exception e ) {
				
			}
		}
		byte[] str = null;	// response data
		if( Http.isOK() ) {
			str = Http.get();
		}
		dravovel_ret = 0;
		// A non-numeric header makes Integer.parseInt throw NumberFormatException out of this
		// method, and the same holds in showhttpdialog.
		if( Http.reshead != null && Http.reshead.length() != 0 ) {
			dravovel_ret = Integer.parseInt( Http.reshead );
		}
		return str;
	}
	
	/**
	 * Shared spinner that later showhttpdialog calls reuse while it is still showing; closepdialog
	 * or the retry loop closes it.
	 */
	public static ProgressDialog progressDialog;
	
	public static int pdlgmflg;
	
	//プログレスダイアログを閉じる
	public void closepdialog(){
		if ( progressDialog != null ) {
			if ( progressDialog.isShowing() ) {
				progressDialog.dismiss();
			}
		}
		pdlgmflg = 0;
	}
	
	/**
	 * HTTP通信開始関数 With ProgressDialog
	 *
	 * @param msg             ProgressDialog内メッセージ
	 * @param str_address     To address
	 * @return HTTP Response data
	 */
	public byte[] showhttpdialog( final String msg, String str_address ) {
		return showhttpdialog( msg, str_address, null );
	}
	public byte[] showhttpdialog( String str_address ) {
		return showhttpdialog( null, str_address, null );
	}
	
	public byte[] showhttpdialog( final String msg, String str_address, byte[] str_content ) {
		
		Http.start( str_address, str_content );
		
		final String fmsg;
		// A null or empty message falls back to the default text.
		if ( msg == null || msg != null && msg.length() == 0 ) {
			fmsg = "通信中";
		} else {
			fmsg = msg;
		}
		// With no dialog, or one that is no longer showing, a new spinner is built on the UI
		// thread. While one is showing, only its message changes, so back-to-back requests keep a
		// single spinner.
		if ( progressDialog == null || progressDialog != null && progressDialog.isShowing() != true ) {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progressDialog = new ProgressDialog(m_activity);
					progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(fmsg);
					progressDialog.show();
					// Returning true for search and back swallows those keys, so the user cannot
					// close the spinner during the request.
					progressDialog.setOnKeyListener(
						new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
								// 検索キーと戻るキーを無効にする
								if ( KeyEvent.KEYCODE_SEARCH == keyCode || KeyEvent.KEYCODE_BACK == keyCode ) {
									return true;
								}
								return false;
							}
						}
					);					
					
				}
			});
		} else {
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ( progressDialog != null ) {
						progressDialog.setMessage(fmsg);
					}
				}
			});
		}
		
		while( Http.isDone() != true ) {
			try {
				Thread.yield();
			} catch( Exception e ) {
				
			}
		}
		
		byte[] str = null;	// response data
		if( Http.isOK() ) {
			str = Http.get();
		}
		
		dravovel_ret = 0;
		if( Http.reshead != null && Http.reshead.length() != 0 ) {
			dravovel_ret = Integer.parseInt( Http.reshead );
		}
		
		// プログレスダイアログが表示されるまで待つ
		while ( progressDialog == null || progressDialog != null && progressDialog.isShowing() != true ) {
			// The spinner is built asynchronously on the UI thread, so this waits until it is
			// showing. Otherwise a caller closing it right after return could run before show()
			// and leave it on screen.
			try {
				Thread.yield();
			} catch( Exception e ) {
				
			}
		}
		
		return str;
	}
	
	
	/**
	 * HTTP通信開始関数 With ProgressDialog（失敗時はリトライ確認）
	 *
	 * @param msg             ProgressDialog内メッセージ
	 * @param str_address     To address
	 * @return HTTP Response data
	 */
	public byte[] showretryhttpdialog( final String msg, String str_address ) {
		return showretryhttpdialog( msg, str_address, null );
	}
	public byte[] showretryhttpdialog( String str_address ) {
		return showretryhttpdialog( null, str_address, null );
	}
	public byte[] showretryhttpdialog( final String msg, String str_address, byte[] str_content ) {
		
		// Counts retries left after the first attempt. Three attempts and three "yes" answers
		// bring it to 0, and the fourth null result exits without asking, so at most four requests
		// are made.
		int retrycnt = 3; //とりあえず3回だけ試みる
		boolean exit = false;
		byte[] str;
		
		do {
			str = showhttpdialog( msg, str_address, str_content ); // call
			
			// 戻り値が無い場合
			if( str == null ) {
				// プログレスダイアログを閉じる
				if ( progressDialog.isShowing() ) {
					// Closing the spinner here makes the next showhttpdialog call build a fresh
					// one, because its check then sees nothing showing.
					progressDialog.dismiss();
				} else {
				}
				
				if( retrycnt == 0 ) {
					exit = true; // リトライ回数を超えたら離脱（対処なし）
				} else {
					String ftitle = "通信エラー";
					String fmessage = "リトライしますか？";
					String fpushOkLabel = "はい";
					String fpushNgLabel = "いいえ";
					// createDialog returns at once, and the loop below spins until the dialog's
					// button or dismiss handler writes dialogSelect; those handlers run on the UI
					// thread, which must stay free.
					createDialog(ftitle, fmessage, fpushOkLabel, fpushNgLabel);
					// スレッドを一時的に停止して、アクションが決定するのを待つ
					while( true ) {
						try {
							Thread.yield();
						} catch( Exception e ) {
						}
						// アクションが決定した場合 リトライの場合は待ち時間処理
						if( dialogSelect == DIALOG_SELECT_YES ) {
							// "Yes" uses up one retry, waits 100 ms and leaves the wait, so the
							// outer loop repeats the request.
							retrycnt--;
							try {
								Thread.sleep(100);
							} catch( InterruptedException e ) {
							}
							break;
						} else if ( dialogSelect == DIALOG_SELECT_NO ) {
							// 否定の場合は応答無しのまま返す
							exit = true;
							// "No" ends the outer loop with str still null, so the caller receives
							// null.
							try {
								Thread.sleep(100);
							} catch( InterruptedException e ) {
							}
							break;
						}
					}
				}
			} else {
				exit = true; //リトライ不要
			}
		} while ( exit == false ); //続行is条件
		
		return str;
	}
	//-----------------ダイアログ関連------------------	
	
	
	public static volatile int dialogSelect;
	/**
	 * These are the values the dialog handlers write into dialogSelect, where 0 means no choice
	 * yet. The field is volatile because the UI thread writes it while another thread spins on it.
	 */
	public static final int DIALOG_SELECT_YES = 1;
	public static final int DIALOG_SELECT_NO = 2;
	
	/**
	 * Shows a two-button alert and returns at once, and the choice arrives later in dialogSelect.
	 * Resetting the field to 0 before posting keeps an old answer from ending the caller's wait
	 * early.
	 */
	public void createDialog(String title, String msg, String posi, String nega) {
		final String ftitle = title;
		final String fmsg = msg;
		final String fposi = posi;
		final String fnega = nega;
		// 今あるダイアログの選択結果をクリア
		dialogSelect = 0;
		//ダイアログを表示
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( m_activity );
				
				alertDialogBuilder.setTitle(ftitle);
				alertDialogBuilder.setMessage(fmsg);
				
				alertDialogBuilder.setPositiveButton(fposi,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogSelect = DIALOG_SELECT_YES;
							
						}
					});
				
				alertDialogBuilder.setNegativeButton(fnega,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogSelect = DIALOG_SELECT_NO;
						}
					});
				
				final AlertDialog alertDialog = alertDialogBuilder.create();
				// 領域外タッチでのキャンセルを拒否する
				alertDialog.setCanceledOnTouchOutside(false);
				// アラートダイアログを表示
				alertDialog.show();
				
				//選択されずに閉じられた場合は否定扱い
				alertDialog.setOnDismissListener(
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Only a close without any choice is turned into NO here, so a
							// button's value is never overwritten. Without this, closing the
							// dialog some other way would leave the caller spinning forever.
							if ( dialogSelect == 0 ) {
								dialogSelect = DIALOG_SELECT_NO;
							}
							
						}
					});
			}
		});
		
		return;
		
	}
	
	
}
