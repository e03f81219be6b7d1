/*
 * A background task that runs the OBB check for SPWAdvertisementView. It steps the view's gaugeCap
 * field upward so a loading gauge can advance, then sets loadEnd. The check result goes into the
 * static isOBB flag, where a false return from updateDownloadFile means the file is present.
 */
package jp.co.dravovel.spw.extension.advertisement;

import jp.co.dravovel.fanction.Trace;

class MultiLoad implements Runnable {
    SPWAdvertisementView m_view;

    public MultiLoad( SPWAdvertisementView view ){
        m_view = view;
    }

    @Override
    public void run() {
        try{
            // No work happens between most of these steps, so the gauge jumps to 50 before the
            // real check runs.
            m_view.gaugeCap = 10;
            m_view.gaugeCap = 20;

            m_view.gaugeCap = 30;

            m_view.gaugeCap = 40;

            m_view.gaugeCap = 50;
            Trace.d("aaaaaaa 読み込み中");
            SPWAdvertisementView.OBBDLMgr.registDownloadFileName();
            // ＯＢＢの有無をチェック
            if( SPWAdvertisementView.OBBDLMgr.updateDownloadFile() == false ){
                // ＯＢＢがダウンロードされている
                SPWAdvertisementView.isOBB = true;

            }
            else
            {
                // ＯＢＢが存在しない
                SPWAdvertisementView.isOBB = false;

            }
            Trace.d("aaaaaaa 読み込み 完了");
            m_view.gaugeCap = 60;

            m_view.gaugeCap = 70;

            m_view.gaugeCap = 80;

            m_view.gaugeCap = 90;

            m_view.gaugeCap = SPWAdvertisementView.GAGE_MAX;

            // loadEnd is set only after gaugeCap reaches GAGE_MAX. An exception anywhere above
            // skips both and leaves loadEnd unchanged.
            m_view.loadEnd = true;

        }catch(Exception err ){
            Trace.d( "MultiLoad err = " + err.toString() );
        }
    }
}
