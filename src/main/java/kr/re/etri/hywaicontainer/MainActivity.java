/*
 * Declares a class that adds nothing and inherits all its behavior from HyWAIMain.
 */
package kr.re.etri.hywaicontainer;

import kr.re.etri.hywai.main.HyWAIMain;

public class MainActivity extends HyWAIMain {
}
