package com.melvitia.micro.utils.io;

import static org.junit.Assert.assertEquals;

import com.melvitia.micro.model.api.ApiUserModel;
import com.melvitia.micro.utils.ConstData;
import com.melvitia.micro.utils.io.imp.GsonContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonContainerTest {

	@Test
	public void parsesAnExpiredLoginAndANormalAnswer() throws Exception {
		ApiUserModel expired = GsonContainer.getGsonC(ApiUserModel.class)
				.parse("{\"code\":401}".getBytes("UTF-8"), "UTF-8");
		assertEquals(ConstData.STATUS_FAIL_TOKEN, expired.code);

		ApiUserModel user = GsonContainer.getGsonC(ApiUserModel.class)
				.parse("{\"code\":\"200\",\"data\":{\"id\":\"7\",\"mobile\":\"13800000000\"}}".getBytes("UTF-8"), "UTF-8");
		assertEquals("200", user.code);
		assertEquals("13800000000", user.data.mobile);
	}
}
