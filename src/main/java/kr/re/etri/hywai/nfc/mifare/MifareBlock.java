package kr.re.etri.hywai.nfc.mifare;

/**
 * One block of a MIFARE Classic sector.
 */
public class MifareBlock {
  public int blockIndex;
  public byte[] data;
}
