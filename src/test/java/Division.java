// Debuggee that divides by zero (default package, as the parser reads jdb).
public class Division {
	public static void main(String[] args) {
		int a = 0;
		int b = 5 / a;
		System.out.println(b);
	}
}
