// Stand-in for the shop's payment SDK callback (cn.a.b, not on any registry): the SDK answers each payment through it.
package cn.a.b;

public interface a_2 {
	void a(int itemId, boolean paid);
}
