package DorroFen;

//utility class to check if attribute 1 is a trailing part of attribute 2 (i.e., project matches encode.project)
public class MetaFilrterUtils {
	/**
	 * Plain suffix test with no separator check: "project" matches "encode.project", and so does
	 * "oject".
	 */
	public static boolean isFirstPathPartOfSecond(String first, String second){
		if(first.length()<=second.length() && 
		   first.equals(  second.substring(second.length()-first.length() ,second.length()) ) ){
			return true;
		}
		return false;
	}
}
