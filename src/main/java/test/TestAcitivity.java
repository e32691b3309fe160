/*
 * On creation, loads a cache, reads one key, adds a value under it, reads again and saves,
 * printing timestamps before and after.
 */
package test;

import android.app.Activity;
import android.os.Bundle;

import com.prisavo.tools.DataCacher;

public class TestAcitivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println(System.currentTimeMillis());
		DataCacher lDataCacher=DataCacher.getDataCacher(this);
		lDataCacher.initCacheData();
		String lValue=lDataCacher.getCacheData("http://www.baidu.com2");
		System.out.println("--------------"+lValue);
		// Reading again after adding shows whether the value was stored before saving.
		lDataCacher.addCacheData("http://www.baidu.com2", "fdifu3243");
		lValue=lDataCacher.getCacheData("http://www.baidu.com2");
		System.out.println("--------------"+lValue);
		lDataCacher.saveCacheData();
		
		System.out.println(System.currentTimeMillis());
	}
}
