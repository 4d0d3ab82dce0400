/*
 * Declares no members: an empty final class in this package.
 */
package fennofen.com.TeaM.Avatar;

public final class R$attr {
}
