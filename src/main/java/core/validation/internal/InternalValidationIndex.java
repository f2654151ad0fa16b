package core.validation.internal;

import core.validation.ValidationIndex;

/**
 * Interface for internal clustering validation indices.
 */
public interface InternalValidationIndex extends ValidationIndex {}
