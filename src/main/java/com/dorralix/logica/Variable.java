package com.dorralix.logica;

public class Variable {
	public String tipo = null;		//tipo de dato de la variable
	public String nombre = null;	//nombre de la variable
	public String valor = null;		//Valor de la variable
	public String arreglo = null;	//indica todas las dimensiones y tamaños del arreglo
	public int dimension = 0;		//numero de dimensiones del arreglo
	
	public boolean isArreglo(){
		if(arreglo != null){
			return true;
		}else{
			return false;
		}
	}
	// Ejemplo de valor: arreglo[2][2] = {{1,2},{3,4}};
	public void sacarArreglo(){
		// For "arreglo[2][2] = {{1,2},{3,4}};" arreglo becomes "[2][2]" and dimension becomes 2.
		if(valor.contains("[") && valor.contains("]")){
			arreglo =  valor.substring(valor.indexOf("["), valor.lastIndexOf("]")+1).trim();
			
				
			//dimensiones del arreglo
			for(int i=0; i<arreglo.length(); i++){
					
				if(arreglo.charAt(i) == '['){
					dimension = dimension + 1;
				}
			}
		}
	}
	
	/**
	 * For "[2][2]" a dim_i of 2 returns 2. It returns 0 for a non-array or a dim_i past the last
	 * bracket. Sizes that are not numbers throw NumberFormatException.
	 */
	public int getDimensionI(int dim_i){
		int aux = 0;	//se guarda el dato
		int d = 0;
		if(isArreglo()){
			for(int i=0; i<arreglo.length(); i++){
				
				
				if(arreglo.charAt(i) == '['){
					d = d + 1;
					if(dim_i == d){
						String dim = arreglo.substring(i+1, arreglo.indexOf("]", i));
						aux = Integer.parseInt(dim);
						return aux;
					}						
				}
			}
		}
		return aux;
	}
	

}
