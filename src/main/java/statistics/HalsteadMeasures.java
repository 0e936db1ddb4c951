package statistics;

import EDU.purdue.cs.bloat.editor.Instruction;

import org.apache.bcel.Const;

import java.util.Iterator;
import java.util.Vector;

/**
 *
 * This class is used by the Halstead class to count operators and operands and report
 * the counts back to the Halstead class.
 *
 */
public class HalsteadMeasures {

  /**
   * Counters are never reset, so reusing one instance across methods accumulates totals and
   * distinctness across all of them.
   */
  private int numOperators = 0;              // number of operators
  private int numOperands = 0;               // number of operands
  private int numDistinctOperators = 0;      // number of disjoint operators
  private int numDistinctOperands = 0;       // number of disjoint operands

  /**
   * These hold every operator type and operand string seen so far; the distinct counts equal their
   * sizes.
   */
  private Vector operTypeVector = new Vector(10,2);    // used for keeping track of operator types     		
  private Vector operandVector = new Vector(10,2);     // used for keeping track of operands     		

  /**
   * Method to get a measure
   */
  public int getMeasure(String measure) {
    if (measure.equals("n1"))       // number of distinct operators
      return numDistinctOperators; 		
    if (measure.equals("n2"))       // number of distinct operands
      return numDistinctOperands;
    if (measure.equals("N1"))       // number of operators
      return numOperators;
    if (measure.equals("N2"))       // number of operands
      return numOperands;
    // Any name other than the four codes, which are case-sensitive, returns -1.
    return -1;
  }

  /**
   * Method to set a measure
   */
  public void setMeasure(String measure, int value) {
    // An unknown code changes nothing.
    if (measure.equals("n1"))       // number of distinct operators
      numDistinctOperators = value;
    if (measure.equals("n2"))       // number of distinct operands
      numDistinctOperands = value;
    if (measure.equals("N1"))       // number of operators
      numOperators = value;
    if (measure.equals("N2"))       // number of operand
      numOperands = value;
  }

  /**
   * Goes thru the iterator and evaluates measures
   * for each instruction/operand
   *
   * @param itr - iterator thru the instructions in the method
   * @return measureVector - Vector containing the number of operators,
   * distinct operators, operands and distinct operands, in this order.
   */
  public Vector evalMeasures(Iterator itr) {

    Vector resultVector = new Vector(10,2);    // contains the results of Halstead analysis

    while(itr.hasNext()) {
      Object o = itr.next();
      Instruction instruct = null;
      if (o instanceof Instruction) {
        instruct = (Instruction)o;
        String operatorType = getOperatorType(instruct);      // get the operator, if any

        // One instruction may count both as an operator and as an operand, for example an iinc.
        if (!operatorType.equals("none")) {                   // check if it is an operator

          // found one, increment the operators and check for disjointness

          numOperators++;
          if (isOperatorDistinct(operatorType)) {
            numDistinctOperators++;
          }
        }
        String operand = getOperand(instruct);        // get the operand, if any
        if (!operand.equals("none")) {
          numOperands++;
          if (isOperandDistinct(operand)) {
            numDistinctOperands++;
          }
        }
      }
    } // end iterator while loop

    // set the measures to the vector

    resultVector.addElement(new Integer(numOperators));
    resultVector.addElement(new Integer(numDistinctOperators));
    resultVector.addElement(new Integer(numOperands));
    resultVector.addElement(new Integer(numDistinctOperands));

    return resultVector;  // return results
  }

  /**
   * Extract the operator, if any, for the instruction and return the operator type
   *
   * @param instruct - instruction from the Bloat library
   * @return operType - String containing the operator type
   */
  public String getOperatorType(Instruction instruct) {

    // Branches are tested in order, so the first matching category wins. Unmatched instructions
    // stay "none" and are not counted.
    String operType = "none";

    // giant if statement to extract operator type for the instruction

    if (instruct.isConditionalJump()) {             // evaluate each possible conditional
      int opcode = instruct.opcodeClass();          // get the opcode and compare

      // Opcodes from the JVM instruction set, as reported by opcodeClass.
      if (( opcode == Const.IFEQ ) || (opcode == Const.IF_ICMPEQ) || (opcode == Const.IF_ACMPEQ) ) {         // eq conditionals
        operType = "condjumpeq";
      } else if (( opcode == Const.IFNE) || (opcode == Const.IF_ICMPNE) || (opcode == Const.IF_ACMPNE) ) {   // neq conditionals
        operType = "condjumpne";
      } else if (( opcode == Const.IFGE) || (opcode == Const.IF_ICMPGE) ) {                                  // ge conditionals
        operType = "condjumpge";
      } else if ((opcode == Const.IFGT) || (opcode == Const.IF_ICMPGT) ) {                                   // gt conditionals
        operType = "condjumpgt";
      } else if ((opcode == Const.IFLE) || ( opcode == Const.IF_ICMPLE ) )  {                                // le conditionals
        operType = "condjumple";
      } else if (( opcode == Const.IFLT) || (opcode == Const.IF_ICMPLT) ) {                                  // lt conditionals
        operType = "condjumplt";
      } else if (opcode == Const.IFNULL) {                                                                   // null conditionals
        operType = "condjumpnull";
      } else if (opcode == Const.IFNONNULL) {                                                                // nonnull conditionals
        // A conditional jump with an opcode not listed here stays "none" and is not counted as an
        // operator.
        operType = "condjumpnonnull";
      }
    } else if (instruct.isStore()) {                // store instruction
      operType = "store";
    } else if (isAdd(instruct)) {                   // add instruction
      operType = "add";
    } else if (isSub(instruct)) {                   // sub instruction
      operType = "sub";
    } else if (isMul(instruct)) {                   // mul instruction
      operType = "mul";
    } else if (isDiv(instruct)) {                   // div instruction
      operType = "div";
    } else if (isRem(instruct)) {                   // rem instruction
      operType = "rem";
    } else if (instruct.isGoto()) {                 // goto instruction
      operType = "goto";
    } else if (instruct.isInc()) {                  // inc instruction
      operType = "inc";
    } else if (isPutstatic(instruct)) {             // putstatic instruction
      operType = "putstatic";
    } else if (isPutfield(instruct)) {              // putfield instruction
      operType = "putfield";
    } else if (isNew(instruct)) {                   // new instruction
      operType = "new";
    } else if (instruct.isSwitch()) {               // switch instruction
      operType = "switch";
    } else if (instruct.isInvoke()) {               // invoke instruction
      operType = "invoke";
    }

    return operType;         // return the operator
  }

  /**
   * Determine if the operator type is unique
   *
   * @param operType - operator type
   * @return boolean - true is the operatortype is new
   */
  private boolean isOperatorDistinct(String operType) {

    // Linear search over a Vector, cost grows with the number of distinct types.
    if (!operTypeVector.contains(operType)) {        // not found
      operTypeVector.addElement(operType);  		    		
      return true;
    }

    return false;
  }

  /**
   * Extract the operand (code) for the instruction and
   * return a string with this operand. Returns "none" if
   * no operand due to string returns. Operands are:
   * data loaded onto the stack (iload, aload, etc,.)
   * field reads (getfield, getstatic without print streams)
   * incremented local variables (iinc)
   *
   * Problems: method names are not included
   *
   * @param instruct - instruction from the BLOAT library
   * @return operand - String containing the operand code
   */
  public String getOperand(Instruction instruct) {

    String result = "none";    // result of operand extraction

    // Operands are identified by the operand's toString text, so distinctness depends on that text
    // format.
    int opcode = instruct.opcodeClass();  // get the opcode

    if (instruct.isLoad()) {              // instruction is a load instruction

      result = instruct.operand().toString();

    } else if (opcode == Const.GETFIELD) {   // instruction is a getfield instruction

      result = instruct.operand().toString();

    } else if (opcode == Const.GETSTATIC) {  // instruction is a getstatic instruction

      String operand = instruct.operand().toString();

      // make sure not to include uses of system print streams as operands

      if (operand.indexOf("Ljava/io/PrintStream") == -1) {
        result = operand;
      }
    } else if ( opcode == Const.IINC ) {     // instruction is an iinc instruction

      String operand = instruct.operand().toString();
      // Keeps only the variable part before " by". If " by" is absent, indexOf returns -1 and
      // substring throws.
      result = operand.substring(0,operand.indexOf(" by"));
    }

    return result;
  } // end getOperand

  /**
   * Determine if the operand is unique
   *
   * @param operand - operand
   * @return boolean - true is the operand is new
   */
  private boolean isOperandDistinct(String operand) {

    // Distinct operands are compared by string equality.
    if (!operandVector.contains(operand)) {        // not found
      operandVector.addElement(operand);  		    		
      return true;
    }

    return false;
  }

  /**
   * GIANT SET OF OPERATOR IDENTITY METHODS - will process various instructions to determine type.
   * Operators are defined as add, subtract, multiply, etc., all conditional jumps,
   * new, putfield, and putstatic
   */

  /**
   * Determine if the instruction is an add instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if add instruction
   */
  public boolean isAdd(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.IADD:
    case Const.LADD:
    case Const.FADD:
    case Const.DADD:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a subtract instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if sub instruction
   */
  public boolean isSub(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.ISUB:
    case Const.LSUB:
    case Const.FSUB:
    case Const.DSUB:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a mul instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if mul instruction
   */
  public boolean isMul(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.IMUL:
    case Const.LMUL:
    case Const.FMUL:
    case Const.DMUL:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a div instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if div instruction
   */
  public boolean isDiv(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.IDIV:
    case Const.LDIV:
    case Const.FDIV:
    case Const.DDIV:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a rem instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if rem instruction
   */
  public boolean isRem(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.IREM:
    case Const.LREM:
    case Const.FREM:
    case Const.DREM:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a putstatic instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if putstatic instruction
   */
  public boolean isPutstatic(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.PUTSTATIC:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a putfield instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if putfield instruction
   */
  public boolean isPutfield(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    case Const.PUTFIELD:
      return true;
    }
    return false;
  }

  /**
   * Determine if the instruction is a new instruction
   *
   * @param instruct - instruction to evaluate
   * @return boolean - true if new instruction
   */
  public boolean isNew(Instruction instruct) {
    int opcode = instruct.opcodeClass();
    switch (opcode) {
    // Counts object creation and array creation opcodes as "new".
    case Const.NEW:
    case Const.NEWARRAY:
    case Const.ANEWARRAY:
    case Const.MULTIANEWARRAY:
      return true;
    }
    return false;
  }

} // end class
