/*
 * Static string helpers that repeat StrUtil's blank test, Chinese-name pattern and amount ceiling,
 * plus a name check with a length bound and a mask that shows only the first six and last four
 * characters of a bank account number.
 */
package com.rennemex.dianshua.utils;

public class StringUtils {
    public static boolean isBlank(String str) {
        // Only space, tab, CR and LF count as blank.
        if (str == null || "".equals(str))		{
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch != ' ' && ch != '\t' && ch != '\r' && ch != '\n') {
                return false;
            }
        }
        return true;
    }
    /**
     * Unlike its neighbours this is an instance method; the name must match the same pattern and
     * be at most length characters long.
     */
    public boolean checkChineseName(String name, int length) {
        return name.matches("[\u4E00-\u9FA5]+[\u00b7]?[\u4E00-\u9FA5]+$")
                && name.length() <= length;
    }
    /**
     * 校验中文名字
     *
     * @param name
     * @return
     */
    public static boolean checkChineseName(String name) {
        return name.matches("[\u4E00-\u9FA5]+[\u00b7]?[\u4E00-\u9FA5]+$");
    }



    /**
     * 验证金额是否在1000万以内
     *
     * @param amount
     * @return
     */
    public static boolean checkTransAmount(String amount) {

        if (amount.equals("")) {
            return true;
        }

        double tmp = 0.0d;
        try {
            tmp = Double.parseDouble(amount.replace("￥", "").replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        double base = 10000000.000d;

        if (tmp - base > 0.000d) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 将银行账号变成前六后四的账号显示
     * 即把前六后四的中间部分用出现次数相等的*代替
     * @param s 输入的银行账号
     * @return 返回前六后四银行账号 带*
     */
    public static String disposeBankAccount(String s){
        // Ten characters or fewer are returned unmasked; a 16-character number keeps its first 6
        // and last 4 characters with 6 asterisks between them.
        if(s.length()>10){
            int count = s.length() - 10; //字符串长度减去十位得到中间*的位数
            String value = s.substring(0,6); //先取得字符串的前六位字符，存放到value中
            for(int i=0;i<count;i++){
                value += "*"; //给value后面增加一个*
            }
            //将value后加上后四位字符串
            value += s.substring(s.length()-4,s.length());
            //将处理完成的字符串返回
            return value;
        }
        return s;

    }
}
