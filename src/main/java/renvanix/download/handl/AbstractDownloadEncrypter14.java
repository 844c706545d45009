package renvanix.download.handl;

import java.io.BufferedInputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * <pre>
 * &lt;b&gt;Synopsis:&lt;/b&gt;
 *         다운로드 매카니즘을 감싸는 Encrypter를 제공할 수 있도록 한다.
 *         &lt;br&gt;
 * Description 
 *         - Encrytion Algorithm을 적용하거나 다른 형태로 읽거나 변경하여 저장하는 구조를 제공하고자 할때
 *         다운로드 메카니즘과 유동적인 연계가 가능하도록 한다.
 * </pre>
 */
public abstract class AbstractDownloadEncrypter14 {

   /**
    * 
    * &lt;b&gt;Synopsis:&lt;/b&gt;
    *        Source를 목적 Pathname에  Encrypt한다.
    * 
    * @throws Exception
    */
   public abstract void encrypt(BufferedInputStream is, HttpServletRequest req, HttpServletResponse res) throws Exception;
   
   /**
    * 
    * &lt;b&gt;Synopsis:&lt;/b&gt;
    *        Source를 목적 Pathname에  Encrypt한다.
    *         &lt;br&gt;
    * Description 
    *        - 전달받은 데이터는 사용하지 않고 3개 인자의 encrypt를 호출한다.
    * 
    * @throws Exception
    */
   public void encrypt(BufferedInputStream is, HttpServletRequest req, HttpServletResponse res, HashMap updateData) throws Exception {
      // Default for callers that pass extra data: the map is ignored and the three-argument
      // encrypt runs. Subclasses only have to implement that one. They override this one only when
      // they need updateData.
      encrypt(is, req, res);
   }
  
}
