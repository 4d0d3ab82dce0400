/*
 * Two consecutive int identifier constants, hello then app_name, one apart.
 */
package fennofen.com.TeaM.Avatar;

public final class R$string {
    public final static int hello = 0x7f040000;
    public final static int app_name = 0x7f040001;
}
