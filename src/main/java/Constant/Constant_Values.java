/*
 * Holds static fields that other code reads and writes as process-wide shared values.
 */
package Constant;

public class Constant_Values {

    public static int from;
    public static int contact_from;

    public static int poss;
    public static int from_music;

    public static String cutter_path, adapter_path, player_path, Audio_name, Audio_path;

}
