"""Support for the Python scripts the Griffin application runs: see griffin.core."""
