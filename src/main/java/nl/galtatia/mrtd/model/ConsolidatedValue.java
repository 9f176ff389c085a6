package nl.galtatia.mrtd.model;

/**
 * Consolidated value object with support for consolidation of single each value from multiple (external) sources
 * 
 * @param <T>
 *            type of value
 */
public class ConsolidatedValue<T extends java.io.Serializable> implements java.io.Serializable {
    
    public static enum SourceType {
        VISUAL_AUTOMATIC,
        VISUAL_MANUAL,
        CHIP
    }

    /**
     * An immutable description of where a value came from.
     */
    public static class Source implements java.io.Serializable {
        
        private static final long serialVersionUID = 1L;
        public final SourceType type;
        public final String name;

        public Source(SourceType type, String name) {
            super();
            this.type = type;
            this.name = name;
        }
        
        public String getName() {
            return name;
        }
        
        public SourceType getType() {
            return type;
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Confidence [0.0 .. 1.0]
     */
    public float confidence;

    /**
     * Source
     */
    public Source source;

    /**
     * Value, may be null
     */
    public T value;

    /**
     * Create a new object with default values
     */
    public ConsolidatedValue() {
        // Starting at confidence 0 means any later consolidate with confidence above 0 replaces
        // this empty value.
        this.confidence = 0.0f;
        this.value = null;
        this.source = null;
    }

    /**
     * Consolidate with existing value
     * 
     * @param o
     *            object
     * @return true if object's confidence is better than that of this object
     */
    public final boolean consolidate(ConsolidatedValue<T> o) {
        if (o != null) {
            return consolidate(o.getValue(), o.getConfidence(), o.getSource());
        }
        return false;
    }
    
    
    /**
     * Consolidate with the given value, source and confidence
     * 
     * @param value to consolidate
     * @param confidence [0.0 .. 1.0]
     * @param source value source
     * @return <b>true</b> iff the given confidence is greater than currently stored
     */
    public final boolean consolidate(T value, final float confidence, final Source source) {
        // The comparison is strict. On a tie the existing value and source are kept, so the first
        // contributor at a given confidence wins. Value, source and confidence are replaced
        // together. A null value with higher confidence also replaces the current one.
        if (confidence > this.confidence) {
            this.value  = value;
            this.source = source;
            this.confidence = confidence;
            return true;
        }
        return false;
    }

    /**
     * Copy object
     * 
     * @return copy
     */
    public ConsolidatedValue<T> copy() {
        // A shallow copy: the new object refers to the same value and Source instances.
        return new ConsolidatedValue<T>(this.value, this.confidence, this.source);
    }

    /**
     * Get confidence
     * 
     * @return confidence [0.0..1.0]
     */
    public final float getConfidence() {
        return confidence;
    }
    
    /**
     * Get source
     * 
     * @return source
     */
    public final Source getSource() {
        return source;
    }

    /**
     * Get value
     * 
     * @return value, may be null
     */
    public final T getValue() {
        return value;
    }
    
    /**
     * Construct new instance with the given value, confidence and source
     * 
     * @param value to set
     * @param confidence [0.0 .. 1.0] to associate to the value
     * @param source value source
     */
    public ConsolidatedValue(T value, final float confidence, final Source source) {
        // The confidence is stored as given, with no check against the [0.0 .. 1.0] range.
        super();
        this.value = value;
        this.confidence = confidence; 
        this.source = source;
    }
    
}
