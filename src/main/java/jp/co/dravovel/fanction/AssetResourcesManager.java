/*
 * Loads an image from the app's assets and can rewrite its color palette before decoding.
 * loadBitmap reads the whole asset into a byte array. It passes the bytes to palleteChange when a
 * color table is given, then decodes them into a Bitmap. It returns null if reading or patching
 * throws. palleteChange finds the palette chunk, overwrites its RGB entries in place and
 * recomputes that chunk's CRC-32 with the table from pngcrcx, so the checksum matches the new
 * bytes. Assets come from the activity passed to the latest constructor, held in static fields.
 */
package jp.co.dravovel.fanction;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public class AssetResourcesManager {
	private static Activity m_activity = null;
	private static AssetManager assetManager = null;

	/**
	 * 処理を行う各 Activity 側でコンストラクトしてください。
	 *
	 * @param activity
	 *            アクティビティ
	 */
	public AssetResourcesManager(Activity activity) {
		m_activity = activity;
		assetManager = m_activity.getResources().getAssets();
	}

	/**
	 * 画像データを読み込みます。
	 *
	 * @param name
	 *            画像名
	 * @param rgbtable
	 *            色コードのリスト
	 * @return 加工した画像のビットマップ
	 */
	public Bitmap loadBitmap(String name, int[] rgbtable) {
		byte[] data = null;

		try {
			InputStream is = assetManager.open(name);
			DataInputStream dis = new DataInputStream(is);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Copies the asset one byte at a time until read returns -1 at end of stream.
			for (;;) {
				int ret = dis.read();
				if (ret == -1) {
					break;
				}

				baos.write(ret);
			}

			data = baos.toByteArray();
			baos.close();
			dis.close();

			if (rgbtable != null) {
				palleteChange(data, rgbtable);
			}

		} catch (Exception e) {
			Trace.d("error:loadDataFromFile/" + e.toString());
			// Bytes read but not patched are a failure too.
			data = null;

		}

		// 読み込みに失敗した場合
		if (data == null) {
			return null;
		}

		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * パレットを変更します。
	 *
	 * @param imagebytes
	 *            PNG画像のバイトストリーム
	 * @param rgbtable
	 *            カラーパレットを構成するint型のデータ
	 */
	public void palleteChange(byte[] imagebytes, int[] rgbtable) {
		// ここで PLTE チャンクを探す
		int palPos = 0;
		int i = 0;

		// Only indices 33 to 255 are scanned for the chunk's four tag bytes; palPos then points
		// just past the tag, at the first palette entry.
		for (i = 33; i < 256; i++) {
			if (imagebytes[i] == 0x50 && imagebytes[i + 1] == 0x4c
					&& imagebytes[i + 2] == 0x54 && imagebytes[i + 3] == 0x45) {
				palPos = i + 4;

				break;
			}
		}

		int palDataPos = palPos; // パレットデータの先頭の index
		int palStart = palPos - 8; // チャンクサイズの先頭の index
		int palChunk = palPos - 4; // チャンクタイプの先頭の index

		// Each entry takes three bytes: for 0xFF8040, red is 0xFF, green 0x80 and blue 0x40, and
		// bits above the low 24 are dropped. Entries beyond rgbtable.length keep their old colors.
		for (i = 0; i < rgbtable.length; i++) {
			imagebytes[palPos + 0] = (byte) ((rgbtable[i] >> 16) & 0xff); // red
			imagebytes[palPos + 1] = (byte) ((rgbtable[i] >> 8) & 0xff); // green
			imagebytes[palPos + 2] = (byte) (rgbtable[i] & 0xff); // blue

			palPos += 3;
		}

		// check sum (CRC-32) を計算する

		int len = ((imagebytes[palStart] & 0xff) << 24)
				| ((imagebytes[palStart + 1] & 0xff) << 16)
				| ((imagebytes[palStart + 2] & 0xff) << 8)
				| ((imagebytes[palStart + 3] & 0xff));
		long crc;
		long c;
		long[] crctable = pngcrcx();

		crc = 0xffffffffL;

		// len is the chunk's stored length, not rgbtable's size, and the CRC covers the 4 type
		// bytes plus len data bytes. With a 16-color palette, len is 48, so 52 bytes are hashed
		// and the result is written at palDataPos+48 to +51.
		for (i = 0; i < len + 4; i++) {
			c = (crc ^ (imagebytes[palChunk + i] & 0xff));
			crc = crctable[(int) (c & 0xff)] ^ (crc >> 8);
		}
		crc ^= 0xffffffffL;

		// imagebytes に crc の計算結果を直接書き込む
		imagebytes[palDataPos + len + 0] = (byte) ((crc >>> 24) & 0xff);
		imagebytes[palDataPos + len + 1] = (byte) ((crc >>> 16) & 0xff);
		imagebytes[palDataPos + len + 2] = (byte) ((crc >>> 8) & 0xff);
		imagebytes[palDataPos + len + 3] = (byte) (crc & 0xff);
	}

	/**
	 * CRC-32 のテーブルを作成します。
	 *
	 * @return テーブルを構成する要素を格納した配列
	 */
	public long[] pngcrcx() {
		long i, j;
		long c;
		long[] crctable = new long[256];

		// Each of the 256 byte values is shifted eight times to build the lookup table, and
		// palleteChange rebuilds it on every call.
		for (i = 0; i < 256; i++) {
			c = i;

			for (j = 0; j < 8; j++) {
				if ((c & 1) != 0) {
					c = 0xedb88320L ^ (c >> 1);
				} else {
					c = c >> 1;
				}
			}

			crctable[(int) i] = c;
		}

		return crctable;
	}
}
