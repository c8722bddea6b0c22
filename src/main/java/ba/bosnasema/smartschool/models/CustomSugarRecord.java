/*
 * Base class for persisted models: each new instance copies the static user code into mCode when
 * it is constructed.
 */
package ba.bosnasema.smartschool.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class CustomSugarRecord extends SugarRecord {

	@Ignore
	private static String sCode;

	public CustomSugarRecord() {
		super();
		mCode = getCurrentUserCode();
	}

	private String mCode; // Keep that at the end!!

	public static void setCurrentUserCode(String code) {
		CustomSugarRecord.sCode = code;
	}

	public static String getCurrentUserCode() {
		return CustomSugarRecord.sCode;
	}

}
