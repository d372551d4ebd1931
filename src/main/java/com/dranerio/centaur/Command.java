package com.dranerio.centaur;

import java.io.BufferedReader;

/**
 *
 * @see Main
 */
public class Command {
    
    /** Command's name */
    private String name;
    
    /** Arguments */
    private String[] args;
    
    /**
     * Creates a new Command using the specified stream.
     * 
     * @param reader The stream to read the Command from
     * @see #getArgs() 
     * @see #getName()
     */
    public Command(BufferedReader reader) {
        try {
            String s = reader.readLine();
            // At end of input readLine returns null, so this call throws. The catch then sets name
            // and args to null, which Main treats as exit.
            if (!s.contains(" ")) {
                this.name = s;
                this.args = new String[0];
            } else {
                // The line is split on single spaces, so two spaces in a row give an empty
                // argument: "a  b" yields name "a" and args ["", "b"].
                String splitted[] = s.split(" "); 
                this.name = splitted[0];
                this.args = new String[splitted.length - 1];
                for (int i = 1 ; i < splitted.length ; i++) {
                    this.args[i - 1] = splitted[i];
                }
            }
        } catch (Exception e) {
            // Callers test only the name for null, and args is only read after that test.
            this.name = null;
            this.args = null;
        }   
    }
    
    /**
     * Gets the Arguments.
     * 
     * @return The Arguments
     */
    public String[] getArgs() {
        return args;
    }
    
    /**
     * Gets the Command name.
     * 
     * @return The Command name
     */
    public String getName() {
        return name;
    }
}
