/*
 * Checks three rules through the app's real code under Robolectric. A signed URL keeps its
 * parameters and adds a six-character nonce, a timestamp in seconds and a signature. The signature
 * is the SHA-1 hex of the sorted app key, timestamp and nonce joined together. Encrypted bodies
 * decrypt only under the key they were made with. The cart total is computed in fen and checked in
 * yuan.
 */
package com.melvitia.micro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melvitia.libary.util.AesCipher;
import com.melvitia.libary.util.DecimalUtil;
import com.melvitia.micro.model.OrderGoods;
import com.melvitia.micro.model.TagModel;
import com.melvitia.micro.service.ShopCartService;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.NetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on: signed URLs, the body cipher, and the cart total. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CoreRulesTest {

	@Test
	public void signedUrlCarriesNonceTimestampAndSignature() throws Exception {
		// With the time offset set to 0, the timestamp is compared against the local clock in the
		// 5-second check below.
		MelvitiaApp.getInstance().setAppKey("app-key-1");
		MelvitiaApp.getInstance().setMistiming(0L);
		ConstData.REQUEST_URL = "http://shop.test/";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "2");

		String url = NetUtils.getRequsetURL("products/9/top", params);

		assertTrue(url, url.startsWith("http://shop.test/products/9/top?"));
		Map<String, String> query = new HashMap<String, String>();
		// Splitting each pair at the first '=' only keeps any '=' inside a value. Values are
		// compared raw, not URL-decoded.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv[1]);
		}
		assertEquals("2", query.get("page"));
		String nonce = query.get("nonce");
		String timestamp = query.get("timestamp");
		assertEquals(6, nonce.length());
		// The timestamp is in seconds. The 5-second window covers the time between building the
		// URL and this check.
		assertTrue(Math.abs(Long.parseLong(timestamp) - System.currentTimeMillis() / 1000) <= 5);
		// After sorting, the all-digit timestamp always comes before "app-key-1", since digits
		// sort before letters.
		String[] parts = { "app-key-1", timestamp, nonce };
		Arrays.sort(parts);
		assertEquals(sha1(parts[0] + parts[1] + parts[2]), query.get("signature"));
	}

	@Test
	public void bodiesDecryptWithTheirKeyOnly() {
		String text = "mobile=13800000000&password=secret1&channel_id=abc";

		// AesCipher.key is static state; the one-argument encrypt and decrypt use it.
		AesCipher.key = "app-key-1";
		String withAppKey = NetUtils.encryptData(text);
		assertNotEquals(text, withAppKey);
		assertEquals(text, NetUtils.decryptData(withAppKey));

		// The two-argument form encrypts with the given key. Decrypting still uses AesCipher.key,
		// so it fails until the key is switched.
		String withToken = NetUtils.encryptData(text, "user-token-7");
		assertNotEquals(text, NetUtils.decryptData(withToken));
		AesCipher.key = "user-token-7";
		assertEquals(text, NetUtils.decryptData(withToken));
		// Once the key is switched, text made with the app key no longer decrypts.
		assertNotEquals(text, NetUtils.decryptData(withAppKey));
	}

	@Test
	public void cartAndOrderMoney() {
		// The worked total: 1250 × 3 = 3750 fen. The second line has no sell_price of its own, so
		// its standard's 199 × 2 = 398 is used. The sum of 4148 fen shows as 41.48.
		OrderGoods plain = new OrderGoods();
		plain.sell_price = "1250";
		plain.setNum(3);
		OrderGoods withStandard = new OrderGoods();
		TagModel standard = new TagModel();
		standard.sell_price = "199";
		withStandard.standards = new ArrayList<TagModel>(Arrays.asList(standard));
		withStandard.setNum(2);
		List<OrderGoods> cart = Arrays.asList(plain, withStandard);

		// the cart total in fen, shown in yuan
		String total = ShopCartService.caculatePrice(cart);
		assertEquals("41.48", DecimalUtil.divideStringScaled(total, "100", 2));
		// An empty cart still gives a total that divides to "0.00".
		assertEquals("0.00", DecimalUtil.divideStringScaled(ShopCartService.caculatePrice(new ArrayList<OrderGoods>()), "100", 2));
	}

	private static String sha1(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
			// %02x pads each byte to two lowercase digits and prints a negative byte unsigned,
			// e.g. -1 as "ff".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
