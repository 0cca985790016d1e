/*
 * Holds one Mifare sector: index, four block slots that start null, keys A and B, and an
 * authorization flag.
 */
package kr.re.etri.hywai.nfc.mifare;

public class MifareSector {
  public static final int BLOCKCOUNT = 4;
  public int sectorIndex;
  public MifareBlock[] blocks = new MifareBlock[BLOCKCOUNT];
  public MifareKey keyA;
  public MifareKey keyB;
  public boolean authorized;
}
