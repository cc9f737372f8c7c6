// Stand-in for the shop's payment SDK callback (cn.a.b, not on any registry): empty, as CoinListener uses it.
package cn.a.b;

public interface a_2 {
}
