/*
 * Shows a loading screen with an advertisement banner on a SurfaceView and reports how it ended to
 * SPWAdvertisementActivity. When the surface is created, a worker thread runs run(), which builds
 * shared state in init() on its first start and then calls exe() once per paced tick. exe() is a
 * step machine: for members it asks SPWManager for the server's ad file name, downloads the file
 * when that name differs from the local one, and then loads three images. In the GAME step each
 * tick draws the ad and a progress gauge onto a 480x800 off-screen bitmap and scales that onto the
 * surface, until the activity result is set and the activity is finished.
 */
package jp.co.dravovel.spw.extension.advertisement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import downloader.IDownload;

import java.math.BigDecimal;

import jp.co.dravovel.fanction.AssetResourcesManager;
import jp.co.dravovel.fanction.Trace;
import jp.co.dravovel.obb.downloader.OBBDownloadManager;
import jp.co.dravovel.pachiworldsdk.common.SPWConsts;
import jp.co.dravovel.pachiworldsdk.common.SPWProperties;
import jp.co.dravovel.pachiworldsdk.debug.SPWDebug;
import jp.co.dravovel.spw.Constant.AdvertisementResult;
import jp.co.dravovel.spw.Constant.CheckResult;
import jp.co.dravovel.spw.SPWAdvertisementActivity;
import jp.co.dravovel.spw.SPWExpansionFile;
import jp.co.dravovel.spw.SPWManager;
import jp.rennetix.util.AppStorage;
import jp.rennetix.util.AppUtility;

public class SPWAdvertisementView extends SurfaceView
implements
IDownload,
SurfaceHolder.Callback,
Runnable{

	/** ゲージ最大値 */
	public static final int GAGE_MAX = 100;


	/**
	 * Must be assigned before the surface is created, because init() and every result path in
	 * exe() use it.
	 */
	public SPWAdvertisementActivity m_activity;
	public SurfaceHolder holder;
	private Thread thread;
	/**
	 * Static, so the current step is shared by every instance of this view; only the worker thread
	 * changes it, through init() and exe().
	 */
	private static int m_step;       //メインステップ
	private static int m_before;     //前回ステップ
	public volatile boolean isRunning;
	public Paint paint = new Paint();	//描画
	/**
	 * Indexed by AD_IMG_NUM and filled in the DEPLOY_INIT step; the drawing methods read all
	 * three, so drawing must not start before that step has run.
	 */
	public Bitmap[] images;				//表示画像

	private static AssetResourcesManager m_asset;			//アセットファイルクラス
	public static AppStorage m_storage;

	public static final int MAIN_SCREEN_SIZE_X = 480;				//描画横サイズ
	public static final int MAIN_SCREEN_SIZE_Y = 800;				//描画縦サイズ

	public static boolean loadEnd = false;					//ロードマルチスレッド完了フラグ
	/**
	 * Raised once per GAME tick; drawreadlineSame turns it into the gauge's animation frame.
	 */
	public static int gaugeCnt = 0;							//ゲージアニメ用カウンタ
	/**
	 * Target value for gaugeCapCnt, which climbs toward it by one per tick. It is public static
	 * and this class only resets it to 0, so any rise has to come from code outside this class.
	 */
	public static int gaugeCap = 0;							//ゲージ進捗カウンタ
	/**
	 * Gauge fill shown on screen, from 0 up to GAGE_MAX; reaching GAGE_MAX while loadEnd is true
	 * ends the GAME step.
	 */
	public static int gaugeCapCnt = 0;						//ゲージキャップ＆出力カウンタ

	private int mDisplayWidth;								//デバイス横サイズ
	private int mDisplayHeight;								//デバイス縦サイズ
	public int disp_w; 										//表示サイズ横
	public int disp_h; 										//表示サイズ縦
	/**
	 * Scale from the 480x800 virtual screen to the view, computed in onSizeChanged and used by
	 * drawAll.
	 */
	public float smod;										//スケール倍率
	public Canvas mainCanvas;								//描画キャンバス
	public Bitmap comBitmap;								//合成ビットマップ
	public Canvas comCanvas;								//合成キャンバス
	public Thread multi;									//マルチスレッドクラス
	public boolean resume;									//レジュームフラグ
	public static OBBDownloadManager OBBDLMgr;				//ファイルダウンロードクラス
	public static boolean isOBB;							//OBBファイル使用フラグ
	public static SPWExpansionFile m_exFile;				//ダウンロードexファイルクラス
	private static SPWManager spw;							//PW extensionクラス

	private static AppUtility m_utility;					//ユーティリティクラス
	public static boolean m_isMember = false;				//会員フラグ
	/** 広告画像定数 */
	class AD_IMG_NUM{
		public static final int ADVERTISEMENT = 0;				//バナー画像
		public static final int ADVERTISEMENT_PARTS = 1;		//パーツ画像
		public static final int ADVERTISEMENT_GAUGE = 2;		//ゲージ画像
	}

	/** メインステップ定数 */
	class STEP_NUM{
		public static final int WAIT = 0;						//停止
		public static final int PREINIT = 1;					//起動時初期化
		public static final int GET_FILE_NAME_INIT = 2;			//ファイル名取得初期化
		public static final int GET_FILE_NAME = 3;				//ファイル名取得
		public static final int DOWNLOAD_INIT = 4;				//ファイルダウンロード初期化
		public static final int DOWNLOAD = 5;					//ファイルダウンロード
		public static final int DEPLOY_INIT = 6;				//実データ展開初期化
		public static final int DEPLOY = 7;						//実データ展開
		public static final int CONECT_ERROR_INIT = 8;			//ファイル通信エラー初期化
		public static final int CONECT_ERROR = 9;				//ファイル通信エラー
		public static final int SDCRAD_FULL_ERROR_INIT = 10;	//SDカード容量不足
		public static final int SDCRAD_FULL_ERROR = 11;			//SDカード容量不足
		public static final int GAME = 12;						//ロード画面表示
	}

	/**********************************
	 *　　　　　コンストラクタ
	***********************************/
	public SPWAdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		holder.setFixedSize(getWidth(), getHeight());
		resume = false;
	}

	/**********************************************************
	 *　　　　サーフェス生成時（メインスレッド開始）
	***********************************************************/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isRunning = true;
		thread = new Thread(this);
		thread.start();
	}

	/*****************************
	 *　　　　　終了処理
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Trace.d("surfaceEnd");
		isRunning = false;
		thread = null;
	}

	/**********************************************
	 *  画面情報検知
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/********************************************************************
	 *  画面情報検知用ベース（画面サイズ取得用）
	 */
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Takes the smaller of the two axis ratios so the whole 480x800 layout fits the view, then
		// truncates it to two decimals. For example, a 1080x1920 view gives mw 2.25 and mh 2.4, so
		// smod becomes 2.25.
		mDisplayWidth = w;
		mDisplayHeight = h;
		disp_w = mDisplayWidth;
        disp_h = mDisplayHeight;

        float mw = (float)disp_w / MAIN_SCREEN_SIZE_X;
        float mh = (float)disp_h / MAIN_SCREEN_SIZE_Y;
        smod = mh;
        if(mh>mw) smod = mw;

        BigDecimal d = new BigDecimal(smod);
        smod=d.setScale(2, BigDecimal.ROUND_DOWN).floatValue();
	}

	/************************************
	 *  ゲームクラス初期化
	************************************/
	private void init(){
		// Runs only on the first start of run(); later restarts keep every step and counter as
		// they were because resume stays true.
		images = new Bitmap[3];
		comBitmap = Bitmap.createBitmap(MAIN_SCREEN_SIZE_X,MAIN_SCREEN_SIZE_Y,Bitmap.Config.ARGB_8888);
        comCanvas = new Canvas(comBitmap);
		spw = new SPWManager(m_activity);
		m_utility = new AppUtility();
		AppUtility.setMainActivity(m_activity);
		// Sets the pacing used by loopWait in run(), so exe() runs once per paced tick rather than
		// in a busy loop.
		m_utility.setWaitTime(50);
		m_utility.laststep = 0;
		m_step = STEP_NUM.PREINIT;
		m_before = STEP_NUM.PREINIT;
		m_asset = new AssetResourcesManager(m_activity);
		multi = null;
		loadEnd = false;
		gaugeCap = 0;
		gaugeCapCnt = 0;
		gaugeCnt = 0;
		m_storage = new AppStorage();

		//OBBダウンロードクラスの作成、初期化
		OBBDownloadManager.Settings settings;

		// The download manager reports back through this view as its IDownload interface and
		// stores files under "obb/<package name>/" on external storage.
		settings = new OBBDownloadManager.Settings();

		settings.is_debug = SPWDebug.IsDebug();
		settings.is_serv = SPWDebug.IsDLSever();
		settings.context = m_activity;
		settings.dl_interface = this;
		settings.sd_path = AppStorage.getExternalStoragePath();
		settings.sd_storage = AppStorage.getExternalStorageRoot();
		String local_path = "obb/" + m_activity.getPackageName() + "/";
		settings.local_path = local_path;

		//appNameを追加する
		String APP_NUM = SPWProperties.getProperty("APP_NUM");
		// A "/" is appended to the APP_NUM property value before the manager receives it.
		APP_NUM = APP_NUM + "/";

		OBBDLMgr = new OBBDownloadManager(m_activity,settings,APP_NUM);

		m_exFile = new SPWExpansionFile(m_activity);
		isOBB = false;
	}

	/************************
	 *　　　　メイン処理
	*************************/
	public void run() {
		if(resume == false){
			init();
			resume  = true;
		}
		// Every tick calls exe() and then draws only while the step is GAME, so nothing is drawn
		// during the file-name, download, deploy and error steps.
		while( isRunning ){
			//ループ待機
			if( m_utility.loopWait() != 0 ) continue;
			m_before=m_step;
			exe();

			if(m_step != STEP_NUM.GAME){
				continue;
			}

			//ロード画面描画
			drawLoadingAd(comCanvas);
			drawAll();

		}
		Trace.d("run_end");
	}

	/**
	 * Starts a new thread only when thread is non-null. After surfaceDestroyed or Dstroy it is
	 * null, so only the flag is set here and the next surfaceCreated starts the thread.
	 */
	public void restartLoop() {
		isRunning = true;
		if(thread != null){
			thread = new Thread(this);
			thread.start();
		}
	}
	
	/**
	 * Clearing isRunning lets run() leave its loop after the current tick; join then blocks the
	 * caller until that happens.
	 */
	public void endLoop() {
		synchronized (thread) {
			isRunning = false;
		}
	    // スレッド終了を待つ
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
	}
	
	public void Pause(){//一時停止
	}
	public void Dstroy(){
		isRunning = false;
		thread = null;
		multi = null;
		System.gc();
	}

	//*****************************
	//各ステップ処理
	//******************************
	private void exe(){
		// Each INIT step starts its work and moves on to its partner step, which on later ticks
		// checks the result. Steps that get no matching status stay where they are and are checked
		// again on the next tick.
		switch(m_step){
		//***起動時初期化***
		case STEP_NUM.PREINIT:
			// Non-members skip the server check and go straight to showing the ad.
			if(m_isMember){
				m_step = STEP_NUM.GET_FILE_NAME_INIT; break;		//会員:ファイル名取得へ
			}
			m_step = STEP_NUM.DEPLOY_INIT; break;					//非会員:広告展開へ
		//***ファイル名取得***
		case STEP_NUM.GET_FILE_NAME_INIT:
		case STEP_NUM.GET_FILE_NAME:
			if(m_step == STEP_NUM.GET_FILE_NAME_INIT){				//初期化
				spw.getADResourceName();
				m_step = STEP_NUM.GET_FILE_NAME; break;
			}
			// Matching server and local names means the local file is current; a status of -100
			// also skips the download and shows whatever ad is already local.
			if(spw.getHttpStatus() == SPWConsts.Status.SUCCESS){				//通信正常
				String serverADResourceName = spw.serverADResourceName();			//サーバー側ファイル名を取得
				String localADResourceName = spw.localADResourceName();				//ローカル側ファイル名を取得
				if(serverADResourceName.equals(localADResourceName)){
					m_step = STEP_NUM.DEPLOY_INIT;									//ファイル名一致:広告展開へ
				}else{
					m_step = STEP_NUM.DOWNLOAD_INIT;								//ファイル名不一致:ダウンロードへ
				}
			}else if(spw.getHttpStatus() == -100){			//通信異常
				m_step = STEP_NUM.DEPLOY_INIT;										//広告展開へ
			}
			break;
		//***ダウンロード***
		case STEP_NUM.DOWNLOAD_INIT:
		case STEP_NUM.DOWNLOAD:
			if(m_step == STEP_NUM.DOWNLOAD_INIT){									//初期化
				spw.downloadADResource(spw.serverADResourceName());					//ファイルダウンロード
				m_step = STEP_NUM.DOWNLOAD; break;
			}
			// A status of -102 is routed to the SD card error step and -100 to the network error
			// step; any other status keeps polling.
			if(spw.getHttpStatus() == SPWConsts.Status.SUCCESS){				//通信正常
				m_step = STEP_NUM.DEPLOY_INIT;										//広告展開へ
			}else if(spw.getHttpStatus() == -102){	//SDカード容量不足
			    m_step = STEP_NUM.SDCRAD_FULL_ERROR_INIT;
			}else if(spw.getHttpStatus() == -100){			//通信異常
			    m_step = STEP_NUM.CONECT_ERROR_INIT;
			}
			break;
		//***広告展開***
		case STEP_NUM.DEPLOY_INIT:
		case STEP_NUM.DEPLOY:
			if(m_step == STEP_NUM.DEPLOY_INIT){	//初期化
				// The banner comes from SPWManager, while the parts and gauge sheets are loaded
				// from the app's assets.
				images[AD_IMG_NUM.ADVERTISEMENT] = spw.deployADResource(m_isMember);
				images[AD_IMG_NUM.ADVERTISEMENT_PARTS] = m_asset.loadBitmap("advertisement/1.png", null);
				images[AD_IMG_NUM.ADVERTISEMENT_GAUGE] = m_asset.loadBitmap("advertisement/2.png", null);
				m_step = STEP_NUM.DEPLOY;
			}else{
				m_step = STEP_NUM.GAME;
				//******************************
				//ロード用マルチスレッド開始
				//******************************
				if(multi == null){
					multi = new Thread(new MultiLoad(this));
					multi.start();
				}
			}
			break;
		//***ファイル通信エラー***
		case STEP_NUM.CONECT_ERROR_INIT:
		case STEP_NUM.CONECT_ERROR:
		    if(m_step == STEP_NUM.CONECT_ERROR_INIT){
                // Going through the INIT step adds one extra tick before the activity is finished
                // with NETWORK_ERROR.
                m_step = STEP_NUM.CONECT_ERROR;
            }else{
                //エラー処理：ネットワークエラーコードを返す。
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("result",AdvertisementResult.NETWORK_ERROR);
                intent.putExtras(b);
                m_activity.setResult(Activity.RESULT_OK, intent);
                m_activity.finish();
                // WAIT has no case in the switch, so later ticks do nothing until isRunning is
                // cleared.
                m_step = STEP_NUM.WAIT;
            }
		    break;
		//***SDカード容量不足***
		case STEP_NUM.SDCRAD_FULL_ERROR_INIT:
        case STEP_NUM.SDCRAD_FULL_ERROR:
            if(m_step == STEP_NUM.SDCRAD_FULL_ERROR_INIT){
                m_step = STEP_NUM.SDCRAD_FULL_ERROR;
            }else{
                //エラー処理：SDカード容量不足を返す。
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putInt("result",AdvertisementResult.SDCARD_FULL);
                intent.putExtras(b);
                m_activity.setResult(Activity.RESULT_OK, intent);
                m_activity.finish();
                m_step = STEP_NUM.WAIT;
            }
            break;
		//***ゲーム処理***
		case STEP_NUM.GAME:
			// Both conditions are needed: the gauge must have visibly filled and loadEnd must be
			// set. isOBB chooses FILE_OK, with the expansion file path stored in m_exFile, or
			// FILE_NONE.
			if(gaugeCapCnt >= GAGE_MAX && loadEnd){
				loadEnd = false;
				if(isOBB){
					String dataMainFileName = OBBDLMgr.getDataMainFileName();
					String path = OBBDLMgr.expansionFilesPath(dataMainFileName);
					SPWAdvertisementView.m_exFile.setFilePath(path + "/" +dataMainFileName);
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("result",AdvertisementResult.COMPLETED);//ここに到達したら終了
					b.putInt("isOBB",CheckResult.FILE_OK);
					intent.putExtras(b);
					m_activity.setResult(Activity.RESULT_OK, intent);
					m_activity.finish();
					m_step = STEP_NUM.WAIT;
				}else{
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("result",AdvertisementResult.COMPLETED);//ここに到達したら終了
					b.putInt("isOBB",CheckResult.FILE_NONE);
					intent.putExtras(b);
					m_activity.setResult(Activity.RESULT_OK, intent);
					m_activity.finish();
					m_step = STEP_NUM.WAIT;
				}
				break;
			}
			gaugeCnt++;
			// Steps the shown fill toward gaugeCap by one per tick, so a large jump in gaugeCap
			// animates smoothly.
			if(gaugeCapCnt < gaugeCap){
				gaugeCapCnt++;
			}
			break;
		}
	}

	//*************************************************
	//描画関数
	//*************************************************
	public void drawAll(){

		Bitmap image = comBitmap;
		mainCanvas = holder.lockCanvas();
		if(mainCanvas != null){
			Rect rect;
			int ax, ay, aw, ah, bx, by, bw, bh;
			mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			mainCanvas.save();
			// Centres the scaled layout. At 1080x1920 with smod 2.25 the layout is 1080x1800, so
			// X_MID is 0 and Y_MID is 60.
			int X_MID = (disp_w - (int)(MAIN_SCREEN_SIZE_X*smod)) / 2;
			int Y_MID = (disp_h - (int)(MAIN_SCREEN_SIZE_Y*smod)) / 2;

			rect = new Rect(0, 0, MAIN_SCREEN_SIZE_X, MAIN_SCREEN_SIZE_Y);
			rect = new Rect(0, 0, disp_w, disp_h);
			mainCanvas.translate(X_MID, Y_MID);
			mainCanvas.clipRect(0, 0, disp_w, disp_h);

			ax = 0;
			ay = 0;
			aw = MAIN_SCREEN_SIZE_X;
			ah = MAIN_SCREEN_SIZE_Y;
			bx = 0;
			by = 0;

			bw = (int)(MAIN_SCREEN_SIZE_X*smod+bx);
			bh = (int)(MAIN_SCREEN_SIZE_Y*smod+by);

			Rect src4 = new Rect(ax, ay, aw, ah);
			Rect dst4 = new Rect(bx, by, bw, bh);
			// Scales the whole 480x800 composite into a smod-sized rectangle at the translated
			// origin.
			mainCanvas.drawBitmap(image, src4, dst4, paint);

			mainCanvas.restore();

			holder.unlockCanvasAndPost(mainCanvas);
		}

	 }

    /**
     * Copies a w by h block from (x2,y2) in the image to (x1,y1) on the canvas without scaling.
     */
    public void drawImageSame(Canvas g, Bitmap image, int x1, int y1, int x2, int y2, int w, int h){
        Rect rsrc = new Rect(x2, y2,  x2+w,  y2+h);
        Rect rdst = new Rect(x1, y1, x1+w, y1+h);
        g.drawBitmap(image, rsrc, rdst, paint);
    }

    /**
     * Coordinates are in the 480x800 virtual screen; the parts image holds the member badge in its
     * first 40 rows and the bottom bar below that.
     */
    public void drawLoadingAd(Canvas g){
    	// 下敷きバナー表示
    	drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT]   ,  30,  80,  0, 0, 420, 640);
    	if(m_isMember){
    		// 下敷きパーツ表示
    		drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT_PARTS], 30, 26,  0,  0, 177, 40);
    	}
        // 下部バー表示
        drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT_PARTS], 299,726,  0, 40, 152, 29);
        drawreadlineSame(g, GAGE_MAX, gaugeCapCnt, gaugeCnt);
    }

    /**
     * The frame index cycles 0, 1, 2, changing every 4 ticks, and picks one of three 11-pixel
     * strips starting at row 119 of the gauge sheet.
     */
    public void drawreadlineSame(Canvas g, int MAX, int PerNum, int cNt){
        int w = 0;
        int Cnt = (cNt/4)%3;
        if(PerNum == 0){
            PerNum = -1;
        }else{
            PerNum = (PerNum * MAX) / MAX;
            // With MAX 100, 25755255/100 gives 257552; for PerNum 50 that is times 50, giving
            // 12877600, then divided by 65535, giving 196, about half of the 393-pixel full bar.
            w = 25755255 / MAX * PerNum / 65535;
        }
        // ゲージ背景
        drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT_GAUGE], 27,756,  0,96,  426,23);
        // A full gauge uses the fixed 393 width, because the formula yields 392 at PerNum 100. A
        // PerNum of 0, changed to -1 above, keeps w at 0.
        if(PerNum >= MAX){
            // ゲージ
            drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT_GAUGE], 43,762,  16,119 + (Cnt * 11),  393, 11);
        }else{
            // ゲージ
            drawImageSame(g, images[AD_IMG_NUM.ADVERTISEMENT_GAUGE], 43,762,  16,119 + (Cnt * 11),  w, 11);
        }
    }

    /**
     * The IDownload progress callbacks do nothing; the on-screen gauge follows gaugeCapCnt
     * instead.
     */
    @Override
	public void SetProgressMax(int mProgressMAX) {
	}

	@Override
	public void SetProgress(int progress) {
	}

	@Override
	public void ShowProgressExp() {
	}

	@Override
	public void DismissProgressExp() {
	}

}
