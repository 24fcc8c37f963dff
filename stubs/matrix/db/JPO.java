// Stand-in for the PLM database server's program loader: runs a program class NAME_mxJPO in this JVM.
package matrix.db;

import java.lang.reflect.InvocationTargetException;

public class JPO {
  /** Constructs program + "_mxJPO" with (context, initArgs) and calls method(context, args). */
  public static Object invoke(Context context, String program, String[] initArgs, String method, String[] args,
      Class<?> returnType) throws Exception {
    Class<?> jpoClass = Class.forName(program + "_mxJPO");
    Object jpo = jpoClass.getConstructor(Context.class, String[].class).newInstance(context, initArgs);
    try {
      return returnType.cast(jpoClass.getMethod(method, Context.class, String[].class).invoke(jpo, context, args));
    }
    catch (InvocationTargetException e) {
      // What the program throws reaches the caller unwrapped.
      if (e.getCause() instanceof Exception) {
        throw (Exception) e.getCause();
      }
      throw (Error) e.getCause();
    }
  }
}
