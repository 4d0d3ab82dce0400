/*
 * One int identifier constant, myText, inlined into callers at compile time.
 */
package fennofen.com.TeaM.Avatar;

public final class R$id {
    public final static int myText = 0x7f050000;
}
