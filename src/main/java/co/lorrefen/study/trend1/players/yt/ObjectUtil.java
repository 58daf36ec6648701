package co.lorrefen.study.trend1.players.yt;

/**
 * Null checks for values that may come from extras or JSON.
 */
public class ObjectUtil {

    /**
     * False for null, and for a string that is empty or the JSON text "null".
     */
    public static boolean notNull(Object object) {
        if (object instanceof String) {
            String text = ((String) object).trim();
            return !text.isEmpty() && !text.equals("null");
        }
        return object != null;
    }
}
