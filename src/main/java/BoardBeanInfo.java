/*
 * Holds one static flag that PuzzlePiece reads in most of its methods.
 */
import java.beans.SimpleBeanInfo;

public class BoardBeanInfo extends SimpleBeanInfo
{
     public static boolean toggle = false;
}
