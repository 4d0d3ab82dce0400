/*
 * One int identifier constant, main, inlined into callers at compile time.
 */
package fennofen.com.TeaM.Avatar;

public final class R$layout {
    public final static int main = 0x7f030000;
}
