// Debuggee of the tests and of the README's example (default package, as the parser reads jdb).
public class Hola {
	int total = 7;

	public static void main(String[] args) {
		int[] datos = {1, 2, 3};
		System.out.println("inicio");
		Hola hola = new Hola();
		System.out.println(hola.sumar(datos[0], datos[2]));
	}

	int sumar(int a, int b) {
		return total + a + b;
	}
}
