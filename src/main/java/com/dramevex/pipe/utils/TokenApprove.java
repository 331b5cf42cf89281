/*
 * Maps a request action name to a four-character category code by exact, case-sensitive
 * comparison, with '-1' for any name not listed; the public method only delegates to the private
 * one.
 */
package com.dramevex.pipe.utils;

public class TokenApprove {
	/**
	 * 判断哪些接口需要token有效性验证
	 * 0000 用户：Instruction、PublicNotice、BankHeadQuarter、BankBranch、ClientUpdate2、UserLogin
	 * 0001 用户：Register
	 * 0002 用户：MobileMac
	 * 0003 最新商城：queryProductByType、queryProductByBarCode、queryProductBySmallType、selectProduct、productTransExpenses、
	 * 					jfpaySubmitPayInfo、GolfqueryCityByType、GolfqueryAreaByCityType、GolfqueryAllByCityTypeArea、GolfqueryById、
	 * 					GolfjfpayReservation、RentqueryCarCity、RentgetDistanceByHours、RentgetCarInfo、RentjfpayCarReservation、
	 * 					TourqueryHighByType、getExchangeRate;
	 * 0006                 客户端升级
	 *
	 * @param action
	 * @return
	 */
	public static String getCheckForToken(String action) {
		return checkForToken(action);
	}

	private static String checkForToken(String action) {

		// Literal-first equals lets a null action fall through to '-1' instead of throwing;
		// matching uses prefixed names such as 'MallqueryProductByType', not the bare names in the
		// list above.
		if ("MallqueryProductByType".equals(action) || "MallqueryProductByBarCode".equals(action)
				|| "MallqueryProductBySmallType".equals(action) || "MallselectProduct".equals(action)
				|| "MallproductTransExpenses".equals(action) || "MalljfpaySubmitPayInfo".equals(action)
				|| "GolfqueryCityByType".equals(action) || "GolfqueryAreaByCityType".equals(action)
				|| "GolfqueryAllByCityTypeArea".equals(action) || "GolfqueryById".equals(action)
				|| "GolfjfpayReservation".equals(action) || "RentqueryCarCity".equals(action)
				|| "RentgetDistanceByHours".equals(action) || "RentgetCarInfo".equals(action)
				|| "RentjfpayCarReservation".equals(action) || "TourqueryHighByType".equals(action)
				|| "MallgetExchangeRate".equals(action)) {
			// Seventeen Mall, Golf, Rent and Tour actions share this code.
			return "0003";

		} else if ("GetUserInstruction".equals(action) || "GetPublicNotice".equals(action) || "GetBankHeadQuarter".equals(action) || "GetBankBranch".equals(action)
				|| "ClientUpdate2".equals(action) || "UserLogin".equals(action) ) {

			// Six actions, including 'ClientUpdate2' and 'UserLogin', share this code.
			return "0000";

		}

		else if ("GetMobileMac".equals(action)) {
			return "0002";

		}

		else if ("UserRegister".equals(action)) {
			return "0001";
		}
		//客户端升級判更
		else if ("clientUpdate".equals(action)) {
			// Lower-case 'clientUpdate' is distinct from 'ClientUpdate2', which returns '0000'.
			return "0006";
		} else {
			return "-1";
		}
	}
}
