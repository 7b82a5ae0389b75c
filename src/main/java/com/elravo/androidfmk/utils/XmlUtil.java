/*
 * Holds only a main method that prints a fixed number.
 */
package com.elravo.androidfmk.utils;

public class XmlUtil {

  /**
	 * @Title: main
	 * @Description: 主方法
	 * @return void
	 */
  public static void main(String[] args) {
    System.out.println(235);
  }
}
