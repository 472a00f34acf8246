/*
 * Constants and lookups for the data-layer path and key, the five command words sent to the
 * computer, and a two-way mapping between those words and the integer codes that a watch message
 * carries in its first byte.
 */
package at.cyvevel.connects;

import java.util.HashMap;

public class Common {
    public static final String DATA_PATH = "/data_path";
    public static final String DATA_KEY = "DATA_KEY";
    public static final String MESSAGE_PATH = "/message_path";
    public static final String TEST = "TEST";
    public static final String NEXT = "NEXT";
    public static final String PREVIOUS = "PREVIOUS";
    public static final String START = "START";
    public static final String END = "END";
    /**
     * Both maps are built once during static initialization and mirror each other over codes 0 to
     * 4, so any change to one must be matched in the other.
     */
    public static final HashMap<Integer, String> CODE_TO_COMMAND = createCodeToCommandHashMap();
    public static final HashMap<String, Integer> COMMAND_TO_CODE = createCommandToCodeHashMap();

    private static HashMap<Integer, String> createCodeToCommandHashMap() {
        HashMap<Integer, String> returnValue = new HashMap<>();
        returnValue.put(0, TEST);
        returnValue.put(1, NEXT);
        returnValue.put(2, PREVIOUS);
        returnValue.put(3, START);
        returnValue.put(4, END);
        return returnValue;
    }

    /**
     * Autoboxes the code for the lookup. MainActivity passes a payload byte, which widens to int,
     * so byte 3 gives START.
     */
    public static String codeToCommand(int code) {
        return CODE_TO_COMMAND.get(code);
    }

    private static HashMap<String, Integer> createCommandToCodeHashMap() {
        HashMap<String, Integer> returnValue = new HashMap<>();
        returnValue.put(TEST, 0);
        returnValue.put(NEXT, 1);
        returnValue.put(PREVIOUS, 2);
        returnValue.put(START, 3);
        returnValue.put(END, 4);
        return returnValue;
    }

    /**
     * Inverse of codeToCommand: the stored Integer is unboxed, so END gives 4.
     */
    public static int commandToCode(String command) {
        return COMMAND_TO_CODE.get(command);
    }
}
