package kr.re.etri.hywai.nfc.mifare;

/**
 * A MIFARE Classic sector key (key A or key B).
 */
public class MifareKey {
  public byte[] key;
}
