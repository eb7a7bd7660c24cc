/*
 * Plain bean with a name and an int age, which the Castor tests marshal and unmarshal through its
 * getters and setters.
 */
package hk.gov.dranetor.common.utils;

/**
 * A bean for the Castor tests.
 */
public class Person {
	private String name;
	private int age;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
